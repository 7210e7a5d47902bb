// Stand-in for Fabric API's ServerTickEvents (the two the mod uses).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(listeners -> server -> listeners.forEach(l -> l.onEndTick(server)));
    public static final Event<EndWorldTick> END_WORLD_TICK = new Event<>(listeners -> world -> listeners.forEach(l -> l.onEndTick(world)));

    public interface EndTick { void onEndTick(MinecraftServer server); }
    public interface EndWorldTick { void onEndTick(class_3218 world); }
}
