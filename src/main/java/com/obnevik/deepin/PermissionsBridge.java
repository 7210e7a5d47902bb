/*
 * Answers DeepIn's permission checks through the Fabric Permissions API when it is present, or
 * with each node's default otherwise. Presence is decided once in refreshApi and kept in a
 * volatile flag. The player nodes default to allowing use and denying every bypass. The command
 * nodes default to the player's game-master status and always allow a source with no player.
 */
package com.obnevik.deepin;

import architectury_inject_deepin_common_b4a50b8112944411ba6c82d220cd11cc_0ffe96e3dc20e976355eadc0a8edaaa1405dd7724304c311f273107daa2011cedeepincommon3111201devjar.PlatformMethods;
import me.lucko.fabric.api.permissions.v0.Permissions;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

/**
 * DeepIn's permission nodes. With the Fabric Permissions API loaded each node is asked there;
 * without it every node keeps its default.
 */
public final class PermissionsBridge {
    private PermissionsBridge() {}

    private static final String PERMISSIONS_MOD_ID = "fabric-permissions-api-v0";
    /**
     * Stays false until refreshApi runs, so checks made earlier always get the defaults.
     */
    private static volatile boolean apiLoaded;

    /** Only the fabric platform can have the Fabric Permissions API. */
    public static void refreshApi() {
        // Both conditions must hold, so the API is asked only on the fabric platform with that mod
        // loaded.
        apiLoaded = "fabric".equals(PlatformMethods.getCurrentTarget())
            && FabricLoader.getInstance().isModLoaded(PERMISSIONS_MOD_ID);
    }

    public static boolean useAllowed(class_3222 player) { return check(player, "deepin.use", true); }
    public static boolean bypassTool(class_3222 player) { return check(player, "deepin.bypass.tool", false); }
    public static boolean bypassEnchants(class_3222 player) { return check(player, "deepin.bypass.enchants", false); }
    public static boolean bypassBeacon(class_3222 player) { return check(player, "deepin.bypass.beacon", false); }
    public static boolean reloadAllowed(class_2168 source) { return sourceAllowed(source, "deepin.reload"); }
    public static boolean presetAllowed(class_2168 source) { return sourceAllowed(source, "deepin.preset"); }

    /** The console always may; a player needs the node, by default op level 2. */
    private static boolean sourceAllowed(class_2168 source, String node) {
        class_3222 player = VersionBridge.commandSourcePlayer(source);
        // A source with no player, such as the console, is allowed without asking the API.
        return player == null || check(player, node, VersionBridge.isGameMaster(player));
    }

    private static boolean check(class_3222 player, String node, boolean defaultValue) {
        return apiLoaded ? Permissions.check(player, node, defaultValue) : defaultValue;
    }
}
