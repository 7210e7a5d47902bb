/*
 * Collects the beacons whose reach covers a position, walking every chunk that overlaps a square
 * of range blocks on each side of it. Chunks come from VersionBridge.getFullChunk, and only their
 * stored block-entity positions are checked. A beacon is kept when it lies within range by
 * straight-line distance and Validations.isInBeaconArea, given the beacon's saved level, places
 * the position inside its box. The result is sorted nearest first.
 */
package com.obnevik.deepin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2580;
import net.minecraft.class_2791;
import net.minecraft.class_3218;

/** Finds the beacons whose reach covers a position, looking only at chunks already loaded. */
public final class BeaconDiscovery {
    private BeaconDiscovery() {}

    /** Beacons within range blocks of center whose reach covers it, nearest first. */
    public static List<BeaconInfo> findCovering(class_3218 level, class_2338 center, int range) {
        List<BeaconInfo> found = new ArrayList<>();
        // An arithmetic shift right by 4 floors, so negative coordinates map correctly: with
        // center 100 and range 50 the loop covers chunks 3 through 9, and -5 lands in chunk -1.
        for (int chunkX = (center.method_10263() - range) >> 4; chunkX <= (center.method_10263() + range) >> 4; chunkX++) {
            for (int chunkZ = (center.method_10260() - range) >> 4; chunkZ <= (center.method_10260() + range) >> 4; chunkZ++) {
                // Chunks that are not loaded are skipped rather than loaded for a search.
                class_2791 chunk = VersionBridge.getFullChunk(level, chunkX, chunkZ);
                if (chunk == null) continue;
                for (class_2338 pos : chunk.method_12021()) {
                    // Squared distance is compared with range squared. The cast makes range *
                    // range a double product, so a large range cannot overflow int.
                    if (pos.method_10262(center) > (double) range * range
                            || !(VersionBridge.beaconBlockEntity(level, pos) instanceof class_2580 beacon)) continue;
                    int power = VersionBridge.beaconLevel(VersionBridge.saveBeaconNbt(beacon, level));
                    if (Validations.isInBeaconArea(level, center.method_10263(), center.method_10264(), center.method_10260(), pos, power)) {
                        found.add(new BeaconInfo(pos, power, level.method_27983()));
                    }
                }
            }
        }
        // Sorted by the same squared distance, so the first entry is the nearest beacon.
        found.sort(Comparator.comparingDouble(b -> b.pos().method_10262(center)));
        return found;
    }
}
