/*
 * Caches, per dimension and position, what a beacon provides: its level, whether Haste is its
 * primary and secondary effect, and whether every block from just above it to the world top lets
 * its light through. snapshot reads the beacon's saved data and scans that column only when no
 * entry exists or the entry is at least the configured number of logical ticks old. The tick comes
 * from BeaconCache.currentTick. providesRequiredHaste turns a snapshot into a Haste level, and
 * sweep and clear drop entries.
 */
package com.obnevik.deepin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2580;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

/**
 * What a beacon provides, read from its saved data and its beam. Snapshots live for a short
 * number of logical ticks, so the many checks of one tick do not rescan the column above it.
 */
public final class BeaconGeometryCache {
    private BeaconGeometryCache() {}

    private static final String HASTE = "minecraft:haste";
    private static final long DEFAULT_LIFETIME_TICKS = 20L;

    /**
     * tick is the logical tick the snapshot was taken, and it drives expiry in snapshot and sweep.
     */
    public record Snapshot(int power, boolean primaryIsHaste, boolean secondaryIsHaste, boolean beamClear, long tick) {
        public boolean isValid() {
            return power > 0 && beamClear;
        }
    }

    private record Key(class_5321<class_1937> dimension, class_2338 pos) {}
    /**
     * Key is a record, so two lookups with equal dimension and position find the same entry.
     */
    private static final Map<Key, Snapshot> SNAPSHOTS = new ConcurrentHashMap<>();

    /** The beacon at pos, or null when no beacon stands there. */
    public static Snapshot snapshot(class_3218 level, class_2338 pos) {
        long now = BeaconCache.currentTick();
        Key key = new Key(level.method_27983(), pos);
        Snapshot cached = SNAPSHOTS.get(key);
        // A snapshot taken at tick 100 with a lifetime of 20 is reused through tick 119 and
        // rebuilt at tick 120, so a changed beacon can go unnoticed for up to a lifetime.
        if (cached != null && now - cached.tick() < lifetime()) return cached;
        if (!(VersionBridge.beaconBlockEntity(level, pos) instanceof class_2580 beacon)) {
            // The stale entry is dropped so a removed beacon is not reported from cache on the
            // next call.
            SNAPSHOTS.remove(key);
            return null;
        }
        class_2487 nbt = VersionBridge.saveBeaconNbt(beacon, level);
        boolean beamClear = true;
        // The scan stops at the first block that blocks beacon light, leaving beamClear false.
        for (class_2338 above = pos.method_10086(1); beamClear && above.method_10264() < level.method_31600(); above = above.method_10086(1)) {
            beamClear = !VersionBridge.blocksBeaconLight(level, above, level.method_8320(above));
        }
        Snapshot fresh = new Snapshot(VersionBridge.beaconLevel(nbt), HASTE.equals(VersionBridge.tagString(nbt, "primary_effect")),
            HASTE.equals(VersionBridge.tagString(nbt, "secondary_effect")), beamClear, now);
        SNAPSHOTS.put(key, fresh);
        return fresh;
    }

    /**
     * Haste II needs power 4 with Haste as both primary and secondary; Haste in either gives
     * Haste I.
     */
    public static boolean providesRequiredHaste(class_3218 level, class_2338 pos, int required) {
        Snapshot snap = snapshot(level, pos);
        if (snap == null || !snap.isValid()) return false;
        // Power 4 with Haste in both slots gives 2. Power 3 with Haste in both slots gives only 1,
        // as does Haste in a single slot.
        int hasteLevel = snap.power() >= 4 && snap.primaryIsHaste() && snap.secondaryIsHaste() ? 2
            : snap.primaryIsHaste() || snap.secondaryIsHaste() ? 1 : 0;
        return hasteLevel >= required;
    }

    public static void sweep(long now) {
        // Uses the same expiry test as snapshot, so only entries that snapshot would rebuild are
        // removed.
        SNAPSHOTS.values().removeIf(s -> now - s.tick() >= lifetime());
    }

    public static void clear() {
        SNAPSHOTS.clear();
    }

    private static long lifetime() {
        DeepInConfig cfg = DeepInConfig.instance();
        // Before the first successful config load this falls back to 20 ticks.
        return cfg == null ? DEFAULT_LIFETIME_TICKS : cfg.tuning().geometryCacheTicks();
    }
}
