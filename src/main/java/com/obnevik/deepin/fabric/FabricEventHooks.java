/*
 * Registers plain world consumers on Fabric's end-of-world-tick and world-unload events, dropping
 * the server argument that unload supplies.
 */
package com.obnevik.deepin.fabric;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_3218;

/** The per-world Fabric events, handed on as plain world consumers. */
public final class FabricEventHooks {
    private FabricEventHooks() {}

    public static void onLevelTickEnd(Consumer<class_3218> handler) {
        ServerTickEvents.END_WORLD_TICK.register(handler::accept);
    }

    public static void onLevelUnload(Consumer<class_3218> handler) {
        ServerWorldEvents.UNLOAD.register((server, world) -> handler.accept(world));
    }
}
