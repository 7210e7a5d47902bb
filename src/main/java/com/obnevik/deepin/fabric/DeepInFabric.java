/*
 * Hooks the mod into Fabric at startup: it loads the JSON config, initializes the core, then
 * forwards server, level, block-attack, block-break, lifecycle and connection events to
 * BeaconCache, BeltGuard or MainListener. It also registers a "deepin" command tree whose reload
 * subcommand re-reads the same file and refreshes the permission and cache state that depends on
 * it. The event lambdas mostly just pass on server-side player and world events.
 */
package com.obnevik.deepin.fabric;

import com.obnevik.deepin.BeaconCache;
import com.obnevik.deepin.BeltGuard;
import com.obnevik.deepin.DeepIn;
import com.obnevik.deepin.DeepInCommands;
import com.obnevik.deepin.DeepInConfig;
import com.obnevik.deepin.MainListener;
import com.obnevik.deepin.PermissionsBridge;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class DeepInFabric implements ModInitializer {
    /**
     * Resolved once when the class loads, so startup and every reload read and report the same
     * file.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("deepin.json");

    @Override
    public void onInitialize() {
        // Config is loaded before init and before any handler is registered, so the first event
        // already sees loaded settings.
        DeepInConfig.load(CONFIG_PATH);
        DeepIn.init();
        registerEvents();
        registerCommands();
    }

    private static void registerCommands() {
        // The permission check sits on the root literal, so it gates both the reload and preset
        // subcommands.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(class_2170.method_9247("deepin")
                .requires(PermissionsBridge::reloadAllowed)
                .then(class_2170.method_9247("reload")
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        // Reload order matters: new config first, then the permissions API, then
                        // online players are revalidated against both.
                        DeepInConfig.load(CONFIG_PATH);
                        PermissionsBridge.refreshApi();
                        BeaconCache.revalidateOnlinePlayers(source.method_9211());
                        source.method_9226(() -> class_2561.method_43470("DeepIn config reloaded from " + CONFIG_PATH), true);
                        // Returns 1 as the command's success count.
                        return 1;
                    }))
                .then(DeepInCommands.presetCommand(CONFIG_PATH))));
    }

    private static void registerEvents() {
        // Cache work runs once per server tick, while per-level work goes through FabricEventHooks
        // for each world.
        ServerTickEvents.END_SERVER_TICK.register(server -> BeaconCache.onGlobalTick());
        FabricEventHooks.onLevelTickEnd(MainListener::onLevelTickEnd);
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            // Attacks by non-server players or in non-server worlds are ignored; the block type is
            // read from the world at the attacked position.
            if (player instanceof class_3222 sp && world instanceof class_3218 sw) {
                BeaconCache.recordMiningTarget(sp.method_5667(), sw.method_27983(), sw.method_8320(pos).method_26204());
            }
            // The same constant is returned on every attack, so recording a target never alters
            // the attack itself.
            return class_1269.field_5811;
        });
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (player instanceof class_3222 sp && world instanceof class_3218 sw && BeltGuard.shouldCancelBreak(sp, sw, pos, state)) {
                // Resend the unchanged block so the client undoes the cancelled break
                sw.method_8413(pos, state, state, 3);
                // Returning false cancels the break, but only when BeltGuard rules against it.
                return false;
            }
            return true;
        });
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (player instanceof class_3222 sp && world instanceof class_3218 sw) {
                // After a break the world no longer holds the old block, so the block type comes
                // from the passed-in state instead.
                BeaconCache.recordMiningTarget(sp.method_5667(), sw.method_27983(), state.method_26204());
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> BeaconCache.onServerStopping());
        // Cache state is cleared per scope: whole server on stop, one dimension on unload, one
        // player on disconnect.
        FabricEventHooks.onLevelUnload(level -> BeaconCache.onDimensionUnload(level.method_27983()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
            BeaconCache.onPlayerQuit(handler.method_32311()));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
            MainListener.onPlayerJoined(handler.method_32311()));
    }
}
