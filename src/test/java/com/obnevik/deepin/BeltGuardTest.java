/*
 * Tests that BeltGuard cancels a block break coming sooner after the attack than the held tool and
 * Haste allow, and that listed blocks, blocks outside its table and the creative case go ahead at
 * once.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** BeltGuard: job 6. */
class BeltGuardTest extends ServerTestBase {
    private static final class_2338 POS = new class_2338(5, 64, 5);

    @Test
    void cancelsABreakTooFastForTheToolAndAllowsAPlausibleOne() {
        world.setBlock(POS, block("stone"));
        class_3222 player = miner();
        player.mainHand = pickaxe("wooden", 0);
        server.attack(player, POS);
        // A break right after the attack with a wooden pickaxe on stone is too fast, so it is
        // cancelled and the block stays.
        assertFalse(server.breakBlock(player, POS));
        assertSame(block("stone"), world.method_8320(POS).method_26204(), "the block stays");

        // Wooden pickaxe with Haste II: 2 * 1.4 / 1.5 / 30 per tick, so 17 ticks are enough.
        for (int i = 0; i < 17; i++) server.tick();
        assertTrue(server.breakBlock(player, POS));

        // Obsidian with an Efficiency V netherite pickaxe and Haste II needs 31 ticks, within the
        // mining target's TTL (40).
        world.setBlock(POS, block("obsidian"));
        player.mainHand = pickaxe("netherite", 5);
        server.attack(player, POS);
        for (int i = 0; i < 30; i++) server.tick();
        assertTrue(server.breakBlock(player, POS));
    }

    @Test
    void listedBlocksCreativePlayersAndBlocksOutsideTheTableGoAhead() {
        class_3222 player = miner();
        player.mainHand = pickaxe("wooden", 0);
        server.attack(player, DEEPSLATE);
        // Deepslate is a preset block, so even a wooden pickaxe breaking at once is allowed.
        assertTrue(server.breakBlock(player, DEEPSLATE), "a preset's block");

        world.setBlock(POS, block("dirt"));
        server.attack(player, POS);
        assertTrue(server.breakBlock(player, POS), "not in BeltGuard's table");

        world.setBlock(POS, block("stone"));
        // With field_7477 set, the instant stone break that was cancelled above goes ahead, which
        // is the case the message calls creative.
        player.method_31549().field_7477 = true;
        server.attack(player, POS);
        assertTrue(server.breakBlock(player, POS), "creative");
    }
}
