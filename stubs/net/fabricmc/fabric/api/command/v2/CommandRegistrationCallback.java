// Stand-in for Fabric API's CommandRegistrationCallback; registry access and environment, which the
// mod never reads, are plain objects here.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) ->
        listeners.forEach(l -> l.register(dispatcher, registryAccess, environment)));

    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
