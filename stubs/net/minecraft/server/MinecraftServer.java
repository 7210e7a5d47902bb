// Stand-in for Minecraft 1.20.4's MinecraftServer, with the host's part of a Fabric server: it
// loads the mod, fires command registration and plays ticks, joins, attacks, breaks, world unload
// and stopping through the Fabric events, in vanilla's order.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** A new server has an overworld and, as a fresh process would, no event listeners. */
    public MinecraftServer() {
        Event.clearAll();
        addWorld(class_1937.field_25179);
    }

    public Iterable<class_3218> method_3738() { return worlds.values(); }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public class_3218 method_30002() { return method_3847(class_1937.field_25179); }

    public class_3218 addWorld(class_5321<class_1937> key) {
        return worlds.computeIfAbsent(key, class_3218::new);
    }

    /** Loads the main entrypoints of fabric.mod.json, then fires command registration. */
    public void start() {
        FabricLoader.getInstance().invokeMainEntrypoints();
        // Registry access and environment go as null, where the game passes real objects, so a
        // callback that reads them fails here.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
    }

    /** Each world's entities' effects count down, then the world's tick ends; the server tick ends. */
    public void tick() {
        for (class_3218 world : worlds.values()) {
            world.method_18456().forEach(class_1657::tickEffects);
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void join(class_3222 player) {
        player.world.method_18456().add(player);
        // The packet sender is null, where the game passes one to JOIN listeners.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), null, this);
    }

    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), this);
        player.world.method_18456().remove(player);
    }

    public void attack(class_3222 player, class_2338 pos) {
        // Hand and direction are null and the result is ignored, while in the game a result other
        // than PASS stops the attack.
        AttackBlockCallback.EVENT.invoker().interact(player, player.world, null, pos, null);
    }

    /** As the interaction manager: BEFORE may cancel; otherwise the block goes, then AFTER. */
    public boolean breakBlock(class_3222 player, class_2338 pos) {
        class_3218 world = player.world;
        class_2680 state = world.method_8320(pos);
        class_2586 blockEntity = world.method_8321(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, blockEntity)) return false;
        world.removeBlock(pos);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, blockEntity);
        return true;
    }

    public void unload(class_3218 world) {
        ServerWorldEvents.UNLOAD.invoker().onWorldUnload(this, world);
        worlds.remove(world.method_27983());
    }

    public void stop() {
        // Only SERVER_STOPPING fires here, while the game then unloads each world through UNLOAD
        // and fires SERVER_STOPPED.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    /** Runs one command line (a leading '/' allowed); a syntax error goes to the source. */
    public int execute(class_2168 source, String line) {
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }

    /** Completion suggestions for a partly typed line, as the client would ask for them. */
    public List<String> suggest(class_2168 source, String partial) throws CommandSyntaxException {
        return dispatcher.getCompletionSuggestions(partial, source).join().getList();
    }
}
