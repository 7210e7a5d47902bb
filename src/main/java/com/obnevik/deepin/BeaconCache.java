package com.obnevik.deepin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Runtime reward-state cache for DeepIn.
 * <p>
 * Geometry and validity data live in {@link BeaconGeometryCache} and {@link Validations}.
 * This class owns:
 * <ul>
 *   <li>The active reward owner (one beacon per player).</li>
 *   <li>Hysteresis timing bookkeeping (grace window, search cooldown).</li>
 *   <li>The current mining target and Haste grants used by BeltGuard.</li>
 * </ul>
 * <p>
 * Every timestamp is a logical tick counter ({@link #TICK}), incremented by
 * {@link #onGlobalTick()}. Hysteresis sweeps are driven by the same tick
 * stream; there is no wall-clock reliance.
 * <p>
 * Lifecycle hooks ({@link #clearPlayer}, {@link #onDimensionUnload},
 * {@link #onServerStopping}) keep memory bounded on disconnect, dim unload,
 * and server stop.
 */
public class BeaconCache {

    /** Active reward owner (at most one per player). */
    public static final Map<UUID, BeaconInfo> cachedPlayersBeacons = new ConcurrentHashMap<>();

    // ===== Hysteresis timestamps (logical tick counts) =====
    /** Per-player grace deadline: grace lasts while {@code currentTick() < grace}. */
    private static final Map<UUID, Long> graceUntil = new ConcurrentHashMap<>();
    /** Per-player last-search tick; used for search cooldown enforcement. */
    private static final Map<UUID, Long> lastSearch = new ConcurrentHashMap<>();

    // ===== BeltGuard mining target (time-bounded, tick-based) =====
    /** Default time-to-live for mining target entries, in ticks (2 seconds). */
    private static final long DEFAULT_MINING_TARGET_TTL_TICKS = 40L;

    /**
     * The tick is the logical tick at record time. miningTarget() hides the entry once it is more
     * than the TTL old or from another dimension.
     */
    public record MiningTarget(class_5321<class_1937> dimension, class_2248 block, long tick) {}
    private static final Map<UUID, MiningTarget> miningTargets = new ConcurrentHashMap<>();

    // ===== Belt grants =====
    /**
     * What DeepIn recorded for each player the last time it granted Haste:
     * the amplifier, the haste requirement and the haste duration.
     */
    public record BeltGrant(int amplifier, int hasteRequirement, int hasteDuration) {}
    /**
     * Keyed by player UUID. A new grant overwrites the old one. Entries go only through
     * clearBeltGrant, clearPlayer or onServerStopping.
     */
    private static final Map<UUID, BeltGrant> beltGrants = new ConcurrentHashMap<>();

    /**
     * Record that DeepIn granted {@code player} the given Haste
     * {@code amplifier} with the given {@code hasteRequirement} and
     * {@code hasteDuration}.
     */
    public static void recordBeltGrant(UUID player, int amplifier, int hasteRequirement, int hasteDuration) {
        if (player == null) return;
        beltGrants.put(player, new BeltGrant(amplifier, hasteRequirement, hasteDuration));
    }
    public static void recordBeltGrant(UUID player, int amplifier, int hasteRequirement) {
        // The three-argument form records a haste duration of 10.
        recordBeltGrant(player, amplifier, hasteRequirement, 10);
    }

    /** Drop the grant record for the player. */
    public static void clearBeltGrant(UUID player) {
        if (player == null) return;
        beltGrants.remove(player);
    }

    /**
     * Returns the last Haste amplifier recorded for this player, or {@code -1}
     * if no grant is recorded.
     */
    public static int beltAmplifier(UUID player) {
        // -1 means "no grant". BeltGuard checks for beltAmp >= 0 before comparing amplifiers.
        if (player == null) return -1;
        BeltGrant g = beltGrants.get(player);
        return g == null ? -1 : g.amplifier();
    }

    /**
     * Returns the {@code hasteRequirement} recorded with this player's last
     * grant, or {@code fallback} if no grant is recorded.
     */
    public static int beltHasteRequirement(UUID player, int fallback) {
        if (player == null) return fallback;
        BeltGrant g = beltGrants.get(player);
        return g == null ? fallback : g.hasteRequirement();
    }

    /**
     * Returns the Haste duration recorded with this player's last grant,
     * or {@code fallback} if no grant is recorded.
     */
    public static int beltHasteDuration(UUID player, int fallback) {
        if (player == null) return fallback;
        BeltGrant g = beltGrants.get(player);
        return g == null ? fallback : g.hasteDuration();
    }

    // ===== Last-unlock-tick tracking =====
    /** Tick at which each player was last unlocked. */
    private static final Map<UUID, Long> lastUnlockTick = new ConcurrentHashMap<>();

    /** Stamp the given tick as the player's last unlock. */
    public static void recordUnlock(UUID player, long tick) {
        if (player == null) return;
        lastUnlockTick.put(player, tick);
    }

    /**
     * Read the tick of the player's last unlock, or {@link Long#MIN_VALUE}
     * if no unlock is recorded for them.
     */
    public static long lastUnlockTick(UUID player) {
        // Long.MIN_VALUE marks "never unlocked", so it cannot be confused with tick 0, where the
        // clock starts.
        if (player == null) return Long.MIN_VALUE;
        Long v = lastUnlockTick.get(player);
        return v == null ? Long.MIN_VALUE : v;
    }

    /** Drop the unlock stamp for the player. */
    public static void clearUnlock(UUID player) {
        if (player == null) return;
        lastUnlockTick.remove(player);
    }

    // ===== Tick clock =====

    /** Monotonic logical tick counter, incremented by {@link #onGlobalTick()}. */
    private static final AtomicLong TICK = new AtomicLong(0);

    /** Default pace of hysteresis-map sweeps, in logical ticks. ~5 min at 20 TPS. */
    private static final long DEFAULT_SWEEP_INTERVAL_TICKS = 6000L;
    /** Default minimum ticks between consecutive detection attempts per player. */
    private static final int DEFAULT_SEARCH_COOLDOWN_TICKS = 40;

    /** Utility holder — not instantiable. */
    private BeaconCache() {}

    /** Current logical tick. Safe to read from any thread. */
    public static long currentTick() {
        return TICK.get();
    }

    // ====== Lifecycle ======

    /** Full cache wipe, including the geometry cache. */
    public static void onServerStopping() {
        cachedPlayersBeacons.clear();
        graceUntil.clear();
        lastSearch.clear();
        miningTargets.clear();
        beltGrants.clear();
        lastUnlockTick.clear();
        BeaconGeometryCache.clear();
    }

    /**
     * Global tick hook. Increments the clock and, at a coarse pace, lets
     * expired hysteresis entries leave the cache.
     */
    public static void onGlobalTick() {
        // incrementAndGet makes the first tick 1. Only this hook advances the clock, so every
        // tick-based window stands still while it is not called.
        long now = TICK.incrementAndGet();

        long sweepInterval = DEFAULT_SWEEP_INTERVAL_TICKS;
        DeepInConfig cfg = DeepInConfig.instance();
        // The interval is read on every tick, so a config change applies from the next tick.
        if (cfg != null) sweepInterval = cfg.tuning().cacheSweepIntervalTicks();

        // Sweeps run only when now is an exact multiple of the interval. With 6000 they run at
        // ticks 6000, 12000 and so on. Only graceUntil and the geometry cache are swept here;
        // other maps shrink through the clear hooks.
        if (now % sweepInterval == 0L) {
            // Timed sweeps: drop entries whose deadline is in the past.
            graceUntil.entrySet().removeIf(e -> now >= e.getValue());
            BeaconGeometryCache.sweep(now);
        }
    }

    // ====== Grace window ======

    /** True while the player is inside their grace window. */
    public static boolean isInGrace(UUID playerUuid) {
        if (playerUuid == null) return false;
        Long until = graceUntil.get(playerUuid);
        // The deadline is exclusive. A grant at tick 100 for 40 ticks lasts through tick 139, and
        // the sweep removes it at the same boundary (now >= 140).
        return until != null && currentTick() < until;
    }

    /** Start (or extend) a grace window measured in ticks. */
    public static void grantGrace(UUID playerUuid, long durationTicks) {
        if (playerUuid == null) return;
        // put replaces any earlier deadline rather than adding to it, so a shorter grant can
        // shorten a window that is still running.
        graceUntil.put(playerUuid, currentTick() + durationTicks);
    }

    public static void clearGrace(UUID playerUuid) {
        if (playerUuid == null) return;
        graceUntil.remove(playerUuid);
    }

    // ====== Search cooldown ======

    /** True if enough ticks have passed since {@code playerUuid}'s last search attempt. */
    public static boolean searchAllowed(UUID playerUuid, long now) {
        if (playerUuid == null) return false;
        int cooldown = DEFAULT_SEARCH_COOLDOWN_TICKS;
        DeepInConfig cfg = DeepInConfig.instance();
        if (cfg != null) cooldown = cfg.tuning().searchCooldownTicks();
        Long last = lastSearch.get(playerUuid);
        // A player with no recorded search may always search. With last = 100 and cooldown 40,
        // searching is allowed again from tick 140. The caller's now must come from the same clock
        // that markSearch stamped.
        return last == null || (now - last) >= cooldown;
    }

    public static void markSearch(UUID playerUuid, long now) {
        if (playerUuid == null) return;
        lastSearch.put(playerUuid, now);
    }

    public static void resetSearch(UUID playerUuid) {
        if (playerUuid == null) return;
        lastSearch.remove(playerUuid);
    }

    // ====== Mining target (BeltGuard) ======

    public static void recordMiningTarget(UUID playerUuid, class_5321<class_1937> dimension, class_2248 block) {
        if (playerUuid == null || dimension == null || block == null) return;
        // Stamped with the current logical tick. It replaces any earlier target for this player.
        miningTargets.put(playerUuid, new MiningTarget(dimension, block, currentTick()));
    }

    public static MiningTarget miningTarget(UUID playerUuid, class_5321<class_1937> currentDimension) {
        if (playerUuid == null) return null;
        MiningTarget target = miningTargets.get(playerUuid);
        if (target == null) return null;
        long ttl = DEFAULT_MINING_TARGET_TTL_TICKS;
        DeepInConfig cfg = DeepInConfig.instance();
        if (cfg != null) ttl = cfg.tuning().miningTargetTtlTicks();
        // Recorded at tick 100 with TTL 40, the target is returned through tick 140 and null from
        // tick 141. A stale entry is hidden but not removed. A null currentDimension never
        // matches.
        if (!target.dimension().equals(currentDimension) || currentTick() - target.tick() > ttl) {
            return null;
        }
        return target;
    }

    // ====== Player lifecycle ======

    public static void onPlayerQuit(class_3222 player) {
        if (player == null) return;
        clearPlayer(player.method_5667());
    }

    /**
     * Drops every per-player entry. The geometry cache is not keyed by player and is left alone.
     */
    public static void clearPlayer(UUID playerUuid) {
        if (playerUuid == null) return;
        cachedPlayersBeacons.remove(playerUuid);
        graceUntil.remove(playerUuid);
        lastSearch.remove(playerUuid);
        miningTargets.remove(playerUuid);
        beltGrants.remove(playerUuid);
        lastUnlockTick.remove(playerUuid);
    }

    /**
     * Server-wide dimension-unload hook. Drops every cached owner that
     * references the unloaded dimension.
     */
    public static void onDimensionUnload(class_5321<class_1937> dimension) {
        if (dimension == null) return;
        // Only owners are filtered here. Mining targets from the unloaded dimension stay stored,
        // but miningTarget() rejects them on read.
        cachedPlayersBeacons.entrySet().removeIf(e -> e.getValue().dimension().equals(dimension));
    }

    public static void onPlayerJoin(class_3222 player) {
        if (player == null) return;
        UUID playerUuid = player.method_5667();

        // A fresh join starts a fresh grace window and search cooldown.
        clearGrace(playerUuid);
        resetSearch(playerUuid);

        // For anything other than a class_3218 level, the cached owner is kept unchecked.
        if (!(player.method_37908() instanceof class_3218 level)) return;

        BeaconInfo cachedBeacon = cachedPlayersBeacons.get(playerUuid);
        if (cachedBeacon == null) return;

        // An owner cached in a different dimension from the player's current one is dropped
        // outright.
        if (!cachedBeacon.dimension().equals(level.method_27983())) {
            cachedPlayersBeacons.remove(playerUuid);
            return;
        }

        DeepInConfig cfg = DeepInConfig.instance();
        // Without a config the haste requirement falls back to 2.
        int hasteRequirement = cfg == null ? 2 : cfg.hasteRequirement();
        // Short-circuits: the area check runs only if the beacon still provides the required
        // haste.
        if (!BeaconGeometryCache.providesRequiredHaste(level, cachedBeacon.pos(), hasteRequirement)
                || !Validations.isPlayerOnBeaconArea(player, cachedBeacon.pos(), cachedBeacon.power())) {
            cachedPlayersBeacons.remove(playerUuid);
        }
    }

    /** Re-check cached owners for every online player. */
    public static void revalidateOnlinePlayers(MinecraftServer server) {
        if (server == null) return;
        // This reuses the join logic, so it also clears grace and resets the search cooldown for
        // every online player.
        for (class_3218 level : server.method_3738()) {
            for (class_3222 player : level.method_18456()) {
                onPlayerJoin(player);
            }
        }
    }
}
