/*
 * Checks the beacon reach box and the player's current Haste level. isInBeaconArea takes raw
 * coordinates, so BeaconDiscovery can test a block position while isPlayerOnBeaconArea passes the
 * player's own position.
 */
package com.obnevik.deepin;

import net.minecraft.class_1293;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

/** Vanilla's beacon reach and the Haste a belt needs. */
public final class Validations {
    private Validations() {}

    public static boolean isPlayerOnBeaconArea(class_3222 player, class_2338 beacon, int power) {
        return isInBeaconArea(player.method_37908(), player.method_23317(), player.method_23318(), player.method_23321(), beacon, power);
    }

    /**
     * Vanilla's box: power * 10 + 10 blocks around the beacon block on x and z, from that far below
     * it up to the world's top.
     */
    static boolean isInBeaconArea(class_1937 level, double x, double y, double z, class_2338 beacon, int power) {
        // Power 4 gives a range of 50: a beacon at x 0 covers x from -50 to 51, the +1 reaching
        // the far side of its block, and likewise on z.
        int range = power * 10 + 10;
        return x >= beacon.method_10263() - range && x <= beacon.method_10263() + 1 + range
            && z >= beacon.method_10260() - range && z <= beacon.method_10260() + 1 + range
            && y >= beacon.method_10264() - range && y <= level.method_31600();
    }

    /** Haste of at least requiredLevel, counting levels from 1 (amplifier 0 is level 1). */
    public static boolean playerHasHaste(class_3222 player, int requiredLevel) {
        class_1293 haste = VersionBridge.hasteEffect(player);
        // Amplifier 1 counts as level 2, so it meets a requiredLevel of 2.
        return haste != null && haste.method_5578() + 1 >= requiredLevel;
    }
}
