/*
 * Decides whether a block break should be cancelled by estimating how much mining progress the
 * player could have made since BeaconCache recorded their current mining target. The estimate
 * multiplies a per-tick damage figure by the elapsed ticks. That figure comes from the held
 * stack's speed, its efficiency level, a Haste multiplier and a hardness value from a table filled
 * once at class load. When the player's Haste amplifier equals the one DeepIn recorded as a belt
 * grant, the amplifier is not taken as is. Instead it is rebuilt from the cached beacon's geometry
 * snapshot. Only an estimate below 1.0 cancels the break, and every early exit allows it.
 */
package com.obnevik.deepin;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1293;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class BeltGuard {
    private BeltGuard() {}

    /**
     * Keyed by block objects resolved at class init. A block with no entry is never cancelled,
     * because shouldCancelBreak returns false when the lookup misses. Registering an id again
     * replaces its earlier value.
     */
    private static final Map<class_2248, Float> HARDNESS = new HashMap<>();

    static {
        register("minecraft:deepslate", 3.0F);
        register("minecraft:cobbled_deepslate", 3.5F);
        register("minecraft:cobbled_deepslate_stairs", 3.5F);
        register("minecraft:cobbled_deepslate_slab", 3.5F);
        register("minecraft:cobbled_deepslate_wall", 3.5F);
        register("minecraft:chiseled_deepslate", 3.5F);
        register("minecraft:polished_deepslate", 3.5F);
        register("minecraft:polished_deepslate_stairs", 3.5F);
        register("minecraft:polished_deepslate_slab", 3.5F);
        register("minecraft:polished_deepslate_wall", 3.5F);
        register("minecraft:deepslate_bricks", 3.5F);
        register("minecraft:deepslate_brick_stairs", 3.5F);
        register("minecraft:deepslate_brick_slab", 3.5F);
        register("minecraft:deepslate_brick_wall", 3.5F);
        register("minecraft:deepslate_tiles", 3.5F);
        register("minecraft:cracked_deepslate_tiles", 3.5F);
        register("minecraft:deepslate_tile_stairs", 3.5F);
        register("minecraft:deepslate_tile_slab", 3.5F);
        register("minecraft:deepslate_tile_wall", 3.5F);
        register("minecraft:reinforced_deepslate", 55.0F);
        register("minecraft:coal_ore", 3.0F);
        register("minecraft:deepslate_coal_ore", 4.5F);
        register("minecraft:iron_ore", 3.0F);
        register("minecraft:deepslate_iron_ore", 4.5F);
        register("minecraft:copper_ore", 3.0F);
        register("minecraft:deepslate_copper_ore", 4.5F);
        register("minecraft:gold_ore", 3.0F);
        register("minecraft:deepslate_gold_ore", 4.5F);
        register("minecraft:redstone_ore", 3.0F);
        register("minecraft:deepslate_redstone_ore", 4.5F);
        register("minecraft:lapis_ore", 3.0F);
        register("minecraft:deepslate_lapis_ore", 4.5F);
        register("minecraft:diamond_ore", 3.0F);
        register("minecraft:deepslate_diamond_ore", 4.5F);
        register("minecraft:emerald_ore", 3.0F);
        register("minecraft:deepslate_emerald_ore", 4.5F);
        register("minecraft:nether_quartz_ore", 3.0F);
        register("minecraft:nether_gold_ore", 3.0F);
        register("minecraft:end_stone", 3.0F);
        register("minecraft:end_stone_bricks", 3.0F);
        register("minecraft:cobblestone", 2.0F);
        register("minecraft:mossy_cobblestone", 2.0F);
        register("minecraft:cobblestone_stairs", 2.0F);
        register("minecraft:cobblestone_slab", 2.0F);
        register("minecraft:cobblestone_wall", 2.0F);
        register("minecraft:stone", 1.5F);
        register("minecraft:stone_bricks", 1.5F);
        register("minecraft:deepslate_coal_ore", 4.5F);
        register("minecraft:obsidian", 50.0F);
        register("minecraft:crying_obsidian", 50.0F);
        register("minecraft:ancient_debris", 30.0F);
        register("minecraft:nether_bricks", 2.0F);
        register("minecraft:cracked_nether_bricks", 2.0F);
        register("minecraft:chiseled_nether_bricks", 2.0F);
        register("minecraft:nether_brick_stairs", 2.0F);
        register("minecraft:nether_brick_slab", 2.0F);
        register("minecraft:nether_brick_wall", 2.0F);
        register("minecraft:nether_brick_fence", 2.0F);
        register("minecraft:red_nether_bricks", 2.0F);
        register("minecraft:polished_blackstone", 2.0F);
        register("minecraft:polished_blackstone_bricks", 2.0F);
        register("minecraft:blackstone", 1.5F);
        register("minecraft:blackstone_slab", 2.0F);
        register("minecraft:gilded_blackstone", 1.5F);
        register("minecraft:basalt", 1.25F);
        register("minecraft:polished_basalt", 1.25F);
        register("minecraft:smooth_basalt", 1.25F);
        register("minecraft:netherrack", 0.4F);
        register("minecraft:magma_block", 0.5F);
        register("minecraft:soul_sand", 0.5F);
        register("minecraft:soul_soil", 0.5F);
        register("minecraft:glass", 0.3F);
        register("minecraft:tinted_glass", 0.3F);
        register("minecraft:glass_pane", 0.3F);
        // Sixteen colours times three variants adds 48 entries.
        for (String c : new String[]{"white","orange","magenta","light_blue","yellow","lime","pink","gray","light_gray","cyan","purple","blue","brown","green","red","black"}) {
            register("minecraft:" + c + "_concrete", 1.8F);
            register("minecraft:" + c + "_stained_glass", 0.3F);
            register("minecraft:" + c + "_stained_glass_pane", 0.3F);
        }
        register("minecraft:oak_log", 2.0F);
        register("minecraft:oak_wood", 2.0F);
        register("minecraft:crimson_stem", 2.0F);
        register("minecraft:warped_stem", 2.0F);
        register("minecraft:diamond_block", 5.0F);
        register("minecraft:iron_block", 5.0F);
        register("minecraft:gold_block", 3.0F);
        register("minecraft:emerald_block", 5.0F);
        register("minecraft:copper_block", 3.0F);
        register("minecraft:ender_chest", 22.5F);
        register("minecraft:respawn_anchor", 50.0F);
        register("minecraft:netherite_block", 50.0F);
    }

    /**
     * Ids that VersionBridge cannot resolve return null and are skipped without error, so the
     * table holds only blocks present at runtime.
     */
    private static void register(String id, float hardness) {
        class_2248 block = VersionBridge.blockById(id);
        if (block != null) HARDNESS.put(block, hardness);
    }

    /**
     * Used only when the stack's own speed lookup throws. A null or empty stack gives 1.0. The
     * first substring that matches in this fixed order wins, so a name containing both "gold" and
     * "iron" gets 12.0.
     */
    private static float toolTierSpeed(class_1799 stack) {
        if (stack == null || stack.method_7960()) return 1.0F;

        String s = stack.method_7909().toString().toLowerCase();

        // Any exception from the description lookup is swallowed and the toString checks below run
        // instead. Note that this branch matches "wooden" while the fallback matches "wood".
        try {
            String desc = stack.method_7909().method_7876().toLowerCase();
            if (desc.contains("netherite")) return 9.0F;
            if (desc.contains("diamond")) return 8.0F;
            if (desc.contains("gold")) return 12.0F;
            if (desc.contains("iron")) return 6.0F;
            if (desc.contains("stone")) return 4.0F;
            if (desc.contains("wooden")) return 2.0F;
        } catch (Exception e) {}

        if (s.contains("netherite")) return 9.0F;
        if (s.contains("diamond")) return 8.0F;
        if (s.contains("gold")) return 12.0F;
        if (s.contains("iron")) return 6.0F;
        if (s.contains("stone")) return 4.0F;
        if (s.contains("wood")) return 2.0F;
        return 1.0F;
    }

    /**
     * Returns true only on the single path where an unknown-hardness block is ruled out and the
     * estimated progress stays below 1.0. Null config or arguments return false.
     */
    public static boolean shouldCancelBreak(class_3222 player, class_3218 level, class_2338 pos, class_2680 state) {
        DeepInConfig config = DeepInConfig.instance();
        if (config == null) return false;
        if (player == null || level == null || pos == null || state == null) return false;
        try {
            // When this flag is set the break is always allowed. If reading it throws, the check
            // simply continues.
            if (player.method_31549().field_7477) return false;
        } catch (Exception ignored) {}
        class_2248 block = state.method_26204();
        if (config.isBlockListed(block)) return false;
        BeaconCache.MiningTarget target = BeaconCache.miningTarget(player.method_5667(), level.method_27983());
        // Compares by identity. A fresh target recorded for a different block, or none at all,
        // lets the break through.
        if (target == null || target.block() != block) return false;

        long now = BeaconCache.currentTick();
        // Ticks are counted inclusively: a target at tick 100 broken at 100 gives 1, and at 130
        // gives 31. The estimate grows for as long as the target stays fresh (TTL + 1 ticks).
        long progressTicks = Math.max(1L, now - target.tick() + 1L);
        // Caps the count at TTL + 1. That is the same bound miningTarget already enforces, since
        // it returns null once more than TTL ticks have passed. With the default TTL of 40 the cap
        // is 41.
        progressTicks = Math.min(progressTicks, config.tuning().miningTargetTtlTicks() + 1L);

        class_1799 stack = player.method_6047();
        float baseSpeed = 1.0F;
        try {
            // If the stack's speed query throws, the name-based tier table supplies a substitute.
            baseSpeed = stack.method_7924(state);
        } catch (Exception e) {
            baseSpeed = toolTierSpeed(stack);
        }
        int eff = 0;
        try { eff = VersionBridge.efficiencyLevel(level, stack); } catch (Exception ignored) {}
        float speed = baseSpeed;
        // The efficiency bonus applies only when the base speed exceeds 1.0. For example,
        // efficiency 5 adds 5*5+1 = 26, so a base of 8.0 becomes 34.0.
        if (speed > 1.0F && eff > 0) speed += eff * eff + 1;

        // A value of -1 means no Haste bonus is applied.
        int legitAmp = -1;
        try {
            class_1293 effect = VersionBridge.hasteEffect(player);
            int beltAmp = BeaconCache.beltAmplifier(player.method_5667());
            // An amplifier that matches the recorded belt grant is replaced by what the beacon
            // supports. That is 1 if the snapshot has power of at least 4 with both primary and
            // secondary Haste, otherwise 0. It stays -1 if the beacon is missing, in another
            // dimension, invalid or has no Haste. Any other Haste effect, including one whose
            // amplifier differs from the grant, is used unchanged.
            if (effect != null && beltAmp >= 0 && effect.method_5578() == beltAmp) {
                BeaconInfo beacon = BeaconCache.cachedPlayersBeacons.get(player.method_5667());
                if (beacon != null && beacon.dimension().equals(level.method_27983())) {
                    BeaconGeometryCache.Snapshot snap = BeaconGeometryCache.snapshot(level, beacon.pos());
                    if (snap != null && snap.isValid() && (snap.primaryIsHaste() || snap.secondaryIsHaste())) {
                        legitAmp = (snap.power() >= 4 && snap.primaryIsHaste() && snap.secondaryIsHaste()) ? 1 : 0;
                    }
                }
            } else if (effect != null) {
                legitAmp = effect.method_5578();
            }
        } catch (Exception ignored) {}
        if (legitAmp >= 0) {
            // Amplifier 0 gives a multiplier of 1.2, and amplifier 1 gives 1.4.
            speed *= (1.0F + 0.2F * (legitAmp + 1));
        }

        Float hardness = HARDNESS.get(block);
        if (hardness == null) return false;
        int divisor = 30;
        // Worked example: 34.0 * 1.4 = 47.6 on deepslate (hardness 3.0) gives 47.6/3/30 ≈ 0.529
        // per tick. One tick totals 0.529, which is cancelled, while two ticks total 1.058, which
        // is allowed. At a speed of 1.0 on hardness 1.5 the rate is about 0.0222 per tick, so even
        // the 41-tick cap reaches only about 0.91.
        float damagePerTick = speed / hardness / divisor;
        float total = damagePerTick * progressTicks;

        // Enough estimated progress for the elapsed ticks: allow the break.
        if (total >= 1.0F) {
            return false;
        }
        // Logs every input to the estimate before the only return that cancels the break.
        DeepIn.LOGGER.warn(
                "BeltGuard: cancelled belt-assisted break of {} by {} at {} (hardness {} progressTicks {} legitSpeed {} total {})",
                block, player.method_5477().getString(), pos,
                hardness, progressTicks, speed, total
        );
        return true;
    }
}
