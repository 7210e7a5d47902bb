package com.obnevik.deepin;

import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Drives the haste belt logic each server tick. Per player:
 *
 * <ol>
 *   <li>If the player lacks use permission, strip any leftover belt effect and exit.
 *   <li>Select the candidate tool configs for the item in the main hand; players with the
 *       tool bypass fall back to the first configured tool.
 *   <li>Match the mined block from {@link BeaconCache} against the candidates' blocks, then
 *       against their sustainers while a belt grant is active and the last unlock is within
 *       {@code sustainTimeoutTicks}.
 *   <li>Unless the player bypasses enchant checks, enforce the preset's
 *       {@code efficiencyRequirement} against the held tool.
 *   <li>Check the beacon conditions and either grant or remove the haste effect.
 * </ol>
 *
 * <p>Each tool config carries its own block list, sustainer list, efficiency and haste
 * requirements, amplifier and duration ({@link DeepInConfig.ToolConfig}). The granted
 * amplifier and duration are recorded in {@link BeaconCache} so later ticks know what the
 * active belt looks like.
 */
public class MainListener {
    private MainListener() {}

    public static void onLevelTickEnd(class_3218 level) {
        if (level == null) return;

        for (class_3222 player : level.method_18456()) {
            onPlayerTick(player);
        }
    }

    /**
     * Registers the player in the cache first, then runs a tick at once, so belt state is
     * corrected without waiting for the next level tick.
     */
    public static void onPlayerJoined(class_3222 serverPlayer) {
        BeaconCache.onPlayerJoin(serverPlayer);
        onPlayerTick(serverPlayer);
    }

    /** Outcome of resolving a candidate's "active toolConfig" for the current tick. */
    private record ResolveResult(
        DeepInConfig.ToolConfig config, boolean isSustainer, boolean sustainerTimeout
    ) {}

    public static void onPlayerTick(class_3222 serverPlayer) {
        if (serverPlayer == null) return;
        if (!(serverPlayer.method_37908() instanceof class_3218 level)) return;

        DeepInConfig config = DeepInConfig.instance();
        // With no config loaded nothing is done, and an existing belt is not removed either.
        if (config == null) return;

        if (!PermissionsBridge.useAllowed(serverPlayer)) {
            // A null tool config makes the removal match against the recorded belt amplifier.
            dropBeltIfAny(serverPlayer, null, config);
            return;
        }

        class_1799 selectedItem = serverPlayer.method_6047();
        java.util.List<DeepInConfig.ToolConfig> candidates = config.toolConfigsForItem(selectedItem.method_7909());
        DeepInConfig.ToolConfig bypassConfig = null;
        // No tool config matches the held item. Only players with the tool bypass continue, using
        // the first configured tool.
        if (candidates.isEmpty()) {
            if (PermissionsBridge.bypassTool(serverPlayer)) {
                bypassConfig = config.firstToolConfig();
                if (bypassConfig == null) {
                    dropBeltIfAny(serverPlayer, null, config);
                    return;
                }
                candidates = java.util.List.of(bypassConfig);
            } else {
                dropBeltIfAny(serverPlayer, null, config);
                return;
            }
        }

        BeaconCache.MiningTarget target =
            BeaconCache.miningTarget(serverPlayer.method_5667(), level.method_27983());
        ResolveResult resolved = resolveActive(candidates, target, serverPlayer, config);
        if (resolved.config == null) {
            // No matching target: drop any belt granted under the first candidate's settings.
            DeepInConfig.ToolConfig dropConfig = candidates.isEmpty() ? null : candidates.get(0);
            dropBeltIfAny(serverPlayer, dropConfig, config);
            return;
        }
        DeepInConfig.ToolConfig active = resolved.config;

        // The held tool must meet the preset's efficiencyRequirement unless the player
        // bypasses enchant checks.
        if (!PermissionsBridge.bypassEnchants(serverPlayer)
                && getEfficiencyLevel(level, selectedItem) < active.efficiencyRequirement()) {
            dropBeltIfAny(serverPlayer, active, config);
            return;
        }

        if (beltConditionsMet(level, serverPlayer, active, config)) {
            // A sustainer match passes true, so the belt's recorded amplifier and duration are
            // reused instead of the tool's own.
            updatePlayerHaste(serverPlayer, active, config, resolved.isSustainer);
        } else {
            dropBeltIfAny(serverPlayer, active, config);
        }
    }

    /**
     * Match the player's currently-aimed block against the bound tool's preset roster, falling
     * back to the sustainer list as long as the player has an active belt grant and the
     * last-unlock-grant age is inside {@code DeepInConfig.Tuning.sustainTimeoutTicks}.
     */
    private static ResolveResult resolveActive(
        java.util.List<DeepInConfig.ToolConfig> candidates, BeaconCache.MiningTarget target,
        class_3222 player, DeepInConfig config
    ) {
        // A direct block match wins over any sustainer match. Candidates are tried in list order,
        // and the first whose blocks contain the block is used.
        if (target == null) return new ResolveResult(null, false, false);
        net.minecraft.class_2248 block = target.block();
        for (DeepInConfig.ToolConfig c : candidates) {
            if (c.blocks().contains(block)) return new ResolveResult(c, false, false);
        }
        // Sustainers only keep an existing belt alive. With no recorded belt (amplifier below 0),
        // a sustainer block never starts one.
        if (BeaconCache.beltAmplifier(player.method_5667()) < 0) {
            return new ResolveResult(null, false, false);
        }
        long lastUnlock = BeaconCache.lastUnlockTick(player.method_5667());
        int timeout = config.tuning().sustainTimeoutTicks();
        // A timeout of 0 or less disables the check. Long.MIN_VALUE means no unlock has been
        // recorded and fails the check; it is tested first because currentTick() minus MIN_VALUE
        // would overflow. With a timeout of 100 and a last unlock at tick 1000, sustainers work
        // through tick 1100 and fail at 1101.
        boolean timeoutOk = timeout <= 0
            || (lastUnlock != Long.MIN_VALUE
                && BeaconCache.currentTick() - lastUnlock <= timeout);
        if (!timeoutOk) return new ResolveResult(null, false, true);
        for (DeepInConfig.ToolConfig c : candidates) {
            if (c.sustainers().contains(block)) return new ResolveResult(c, true, false);
        }
        return new ResolveResult(null, false, false);
    }

    /**
     * Remove the belt haste effect if the player currently has it.
     */
    private static void dropBeltIfAny(
        class_3222 serverPlayer, DeepInConfig.ToolConfig toolConfig, DeepInConfig config
    ) {
        // Removal happens only when the current haste has the expected amplifier. Haste at any
        // other amplifier is never touched here.
        if (hasBeltHaste(serverPlayer, toolConfig)) {
            removePlayerHaste(serverPlayer, toolConfig, config);
        }
    }

    private static boolean beltConditionsMet(
        class_3218 level, class_3222 serverPlayer,
        DeepInConfig.ToolConfig toolConfig, DeepInConfig config
    ) {
        // Beacon bypass counts as met without any discovery or geometry check.
        if (PermissionsBridge.bypassBeacon(serverPlayer)) return true;

        // Reuse the cached beacon while it is in the player's dimension; re-scan otherwise.
        BeaconInfo cachedBeacon = BeaconCache.cachedPlayersBeacons.get(serverPlayer.method_5667());
        if (cachedBeacon == null || !cachedBeacon.dimension().equals(level.method_27983())) {
            cachedBeacon = discoverBeacon(level, serverPlayer, toolConfig, config);
            if (cachedBeacon == null) return false;
        }

        // Both checks run every tick, even for a cached beacon, so a broken pyramid or a step out
        // of range ends the belt.
        boolean geom = BeaconGeometryCache.providesRequiredHaste(level, cachedBeacon.pos(), toolConfig.hasteRequirement());
        boolean area = Validations.isPlayerOnBeaconArea(serverPlayer, cachedBeacon.pos(), cachedBeacon.power());
        return geom && area;
    }

    private static BeaconInfo discoverBeacon(
        class_3218 level, class_3222 serverPlayer,
        DeepInConfig.ToolConfig toolConfig, DeepInConfig config
    ) {
        // Outside the grace period, discovery requires the player to already have
        // qualifying haste.
        if (!BeaconCache.isInGrace(serverPlayer.method_5667())
                && !Validations.playerHasHaste(serverPlayer, toolConfig.hasteRequirement())) {
            return null;
        }
        // Per-player backoff avoids rescanning every tick after a failed search.
        long now = BeaconCache.currentTick();
        if (!BeaconCache.searchAllowed(serverPlayer.method_5667(), now)) return null;
        // The first beacon in findCovering order that passes both checks is cached. A failed
        // search only records the search time.
        for (BeaconInfo beaconInfo : BeaconDiscovery.findCovering(
            level, serverPlayer.method_24515(), config.tuning().beaconScanRange()
        )) {
            if (BeaconGeometryCache.providesRequiredHaste(level, beaconInfo.pos(), toolConfig.hasteRequirement())
                && Validations.isPlayerOnBeaconArea(serverPlayer, beaconInfo.pos(), beaconInfo.power())
            ) {
                BeaconCache.cachedPlayersBeacons.put(serverPlayer.method_5667(), beaconInfo);
                return beaconInfo;
            }
        }
        // No covering beacon found — record the search time to back off repeat scans.
        BeaconCache.markSearch(serverPlayer.method_5667(), now);
        return null;
    }

    private static int getEfficiencyLevel(class_3218 level, class_1799 stack) {
        return VersionBridge.efficiencyLevel(level, stack);
    }

    private static boolean hasBeltHaste(class_3222 serverPlayer, DeepInConfig.ToolConfig toolConfig) {
        net.minecraft.class_1293 effect = VersionBridge.hasteEffect(serverPlayer);
        // Expired or absent haste is not a belt. With a null toolConfig and no recorded belt, the
        // amplifier is negative and this returns false, so haste from other sources is left alone.
        if (effect == null || effect.method_5584() <= 0) return false;
        int amplifier = toolConfig != null
            ? toolConfig.hasteAmplifier()
            : BeaconCache.beltAmplifier(serverPlayer.method_5667());
        return amplifier >= 0 && effect.method_5578() == amplifier;
    }

    /**
     * Shared implementation for apply / refresh. {@code isSustainer} selects the active belt's
     * amplifier and duration and skips the unlock-grant bookkeeping, so sustainer refreshes do
     * not count as unlocks for timeout purposes.
     */
    private static void updatePlayerHaste(
        class_3222 serverPlayer, DeepInConfig.ToolConfig toolConfig,
        DeepInConfig config, boolean isSustainer
    ) {
        // Any successful grant ends a running grace period.
        BeaconCache.clearGrace(serverPlayer.method_5667());

        net.minecraft.class_1293 current = VersionBridge.hasteEffect(serverPlayer);
        int amplifier = toolConfig.hasteAmplifier();
        int duration = toolConfig.hasteDuration();
        // Sustainer re-grant: prefer the active belt's amplifier/duration over the current
        // tool config's values.
        if (isSustainer) {
            int beltAmp = BeaconCache.beltAmplifier(serverPlayer.method_5667());
            int beltDur = BeaconCache.beltHasteDuration(serverPlayer.method_5667(), duration);
            if (beltAmp >= 0) {
                amplifier = beltAmp;
                duration = beltDur;
            }
        }
        // Re-applying is skipped while the same amplifier has more than renewSkipTicks left, so
        // the effect is not resent every tick. With renewSkipTicks 40, 41 remaining ticks skip the
        // re-apply and 40 re-apply.
        if (current != null
                && current.method_5578() == amplifier
                && current.method_5584() > config.tuning().renewSkipTicks()
        ) {
            // No visual change for the player — but still mark an unlock for trigger re-strikes
            // so the timeout base advances. Sustainer re-applies leave the original value alone.
            if (!isSustainer) {
                BeaconCache.recordUnlock(serverPlayer.method_5667(), BeaconCache.currentTick());
            }
            return;
        }

        // Read before recordBeltGrant, so the action-bar message fires only when no belt was
        // recorded beforehand.
        boolean freshGrant = BeaconCache.beltAmplifier(serverPlayer.method_5667()) < 0;

        net.minecraft.class_1293 effectInstance =
            VersionBridge.newHasteEffect(duration, amplifier, /*ambient*/ false, /*showParticles*/ true, /*showIcon*/ false);
        serverPlayer.method_6092(effectInstance);
        // The recorded amplifier, requirement and duration are what hasBeltHaste,
        // removePlayerHaste and sustainer re-grants read when no tool config applies.
        BeaconCache.recordBeltGrant(serverPlayer.method_5667(), amplifier, toolConfig.hasteRequirement(), duration);
        if (!isSustainer) {
            BeaconCache.recordUnlock(serverPlayer.method_5667(), BeaconCache.currentTick());
        }
        if (config.tuning().actionBarFeedback() && freshGrant) {
            VersionBridge.sendActionBar(serverPlayer, config.tuning().actionBarOnMessage());
        }
    }

    // Three-argument form for non-sustainer grants.
    private static void updatePlayerHaste(
        class_3222 serverPlayer, DeepInConfig.ToolConfig toolConfig, DeepInConfig config
    ) {
        updatePlayerHaste(serverPlayer, toolConfig, config, false);
    }

    private static void removePlayerHaste(
        class_3222 serverPlayer, DeepInConfig.ToolConfig toolConfig, DeepInConfig config
    ) {
        // Without a tool config, the belt's recorded requirement is used, falling back to the
        // config-wide requirement.
        int requiredLevel = toolConfig != null
            ? toolConfig.hasteRequirement()
            : BeaconCache.beltHasteRequirement(serverPlayer.method_5667(), config.hasteRequirement());
        // Both values must be read before removeHasteEffect and before the cached beacon is
        // dropped. The haste check reads the current effect, and graceAmplifier reads
        // cachedPlayersBeacons.
        boolean hadQualifyingHaste = Validations.playerHasHaste(serverPlayer, requiredLevel);
        int graceAmplifier = graceAmplifier(serverPlayer);

        VersionBridge.removeHasteEffect(serverPlayer);
        if (config.tuning().actionBarFeedback()) {
            VersionBridge.sendActionBar(serverPlayer, config.tuning().actionBarOffMessage());
        }
        // Dropping the cached beacon forces a fresh discovery, subject to grace or haste and
        // backoff, before the belt can return.
        BeaconCache.cachedPlayersBeacons.remove(serverPlayer.method_5667());
        BeaconCache.clearBeltGrant(serverPlayer.method_5667());

        // Players who had qualifying haste get a grace period with the beacon's own haste
        // level, during which beacon discovery skips the haste check.
        if (hadQualifyingHaste) {
            int graceTicks = config.tuning().graceDurationTicks();
            BeaconCache.grantGrace(serverPlayer.method_5667(), graceTicks);
            net.minecraft.class_1293 graceEffect =
                VersionBridge.newHasteEffect(graceTicks, graceAmplifier, /*ambient*/ false, /*particles*/ false, /*icon*/ true);
            serverPlayer.method_6092(graceEffect);
        }
    }

    /**
     * Returns 0 unless the cached beacon is in the player's dimension and has valid haste
     * geometry. Power 4 with haste as both primary and secondary gives 1, while power 3 with haste
     * in both gives 0.
     */
    private static int graceAmplifier(class_3222 serverPlayer) {
        BeaconInfo cached = BeaconCache.cachedPlayersBeacons.get(serverPlayer.method_5667());
        if (cached == null || !cached.dimension().equals(serverPlayer.method_37908().method_27983())) return 0;
        if (!(serverPlayer.method_37908() instanceof class_3218 level)) return 0;
        BeaconGeometryCache.Snapshot geometry = BeaconGeometryCache.snapshot(level, cached.pos());
        if (geometry == null || !geometry.isValid() || !(geometry.primaryIsHaste() || geometry.secondaryIsHaste())) return 0;
        return geometry.power() >= 4 && geometry.primaryIsHaste() && geometry.secondaryIsHaste() ? 1 : 0;
    }
}
