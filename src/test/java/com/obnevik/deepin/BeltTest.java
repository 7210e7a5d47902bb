/*
 * Tests the belt's life through mineTick: it starts at the preset's amplifier, announces itself
 * once, and falls back to grace when the player leaves reach, the beacon weakens or its beam is
 * blocked, or the use node is lost. It also covers a sustainer keeping a running belt within the
 * timeout, each bypass node, and the clearing of state on disconnect, world unload and server
 * stop. An amplifier of 1 afterwards means only the beacon's own Haste II remains, and 0 means
 * grace at Haste I.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The haste belt: jobs 2-5 and 7. */
class BeltTest extends ServerTestBase {

    @Test
    void beltStartsOnceAndEndsWithGraceOutOfReach() {
        class_3222 player = miner();
        mineTick(player, DEEPSLATE);
        assertEquals(2, hasteAmplifier(player), "the deepslate preset's hasteAmplifier");
        assertEquals(100, player.method_6112(class_1294.field_5917).method_5584(), "granted after the world's tick work");
        // The second mine tick adds no message, so the belt is announced only when it starts.
        mineTick(player, DEEPSLATE);
        assertEquals(List.of("Haste belt on"), player.actionBar);

        // At x 200 the player is out of the beacon's reach, so the belt ends.
        player.x = 200;
        mineTick(player, DEEPSLATE);
        assertEquals(1, hasteAmplifier(player), "grace at the beacon's own Haste II");
        assertEquals(List.of("Haste belt on", "Haste belt off"), player.actionBar);
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void beltEndsWhenTheBeaconIsWeakenedOrItsBeamBlocked(boolean blockBeam) {
        class_3222 player = miner();
        mineTick(player, DEEPSLATE);
        assertEquals(2, hasteAmplifier(player));
        if (blockBeam) world.setBlock(BEACON.method_10086(5), block("obsidian"));
        else beacon.levels = 3;
        // Beacon snapshots are cached for geometryCacheTicks (20).
        for (int i = 0; i < 21; i++) mineTick(player, DEEPSLATE);
        assertEquals(0, hasteAmplifier(player), "grace at Haste I: the beacon gives no Haste II now");
    }

    @Test
    void sustainerKeepsARunningBeltWithinTheTimeoutAndNeverStartsOne() throws Exception {
        // Only the timeout is written, and the merge keeps every other setting at its default.
        Files.writeString(CONFIG, "{\"tuning\": {\"sustainTimeoutTicks\": 30}}");
        run("deepin reload");
        class_2338 tuff = new class_2338(4, 64, 4);
        world.setBlock(tuff, block("tuff"));
        class_3222 player = miner();
        // Tuff alone leaves only the beacon's Haste II, at amplifier 1.
        mineTick(player, tuff);
        assertEquals(1, hasteAmplifier(player), "a sustainer never starts a belt");

        mineTick(player, DEEPSLATE);
        // Each tuff tick renews nothing but is still within 30 ticks of the deepslate unlock, so
        // the belt holds until the 31st.
        for (int i = 0; i < 30; i++) mineTick(player, tuff);
        assertEquals(2, hasteAmplifier(player), "kept for 30 ticks after the last unlock");
        mineTick(player, tuff);
        assertEquals(1, hasteAmplifier(player), "ended on the 31st");
    }

    @Test
    void efficiencyRequirementAndEachBypassNode() {
        class_3222 player = miner();
        player.mainHand = pickaxe("diamond", 4);
        mineTick(player, DEEPSLATE);
        assertEquals(1, hasteAmplifier(player), "Efficiency IV is below the preset's V");
        // Granting the node lets the same Efficiency IV pickaxe start the belt.
        Permissions.set(player, "deepin.bypass.enchants", true);
        mineTick(player, DEEPSLATE);
        assertEquals(2, hasteAmplifier(player));

        player.mainHand = new class_1799(VersionBridge.itemById("stick"));
        mineTick(player, DEEPSLATE);
        assertEquals(1, hasteAmplifier(player), "a stick is no preset's tool");
        Permissions.set(player, "deepin.bypass.tool", true);
        mineTick(player, DEEPSLATE);
        assertEquals(2, hasteAmplifier(player));

        // Both earlier bypasses stay granted, so stick, no Efficiency and no beacon together still
        // give amplifier 2.
        Permissions.set(player, "deepin.bypass.beacon", true);
        player.x = 200;
        mineTick(player, DEEPSLATE);
        assertEquals(2, hasteAmplifier(player), "no beacon needed");
    }

    @Test
    void losingTheUseNodeEndsTheBelt() {
        class_3222 player = miner();
        mineTick(player, DEEPSLATE);
        Permissions.set(player, "deepin.use", false);
        mineTick(player, DEEPSLATE);
        assertEquals(1, hasteAmplifier(player));
    }

    @Test
    void joinTicksAtOnceAndDisconnectUnloadAndStopClearState() {
        class_3222 player = miner();
        UUID id = player.method_5667();
        mineTick(player, DEEPSLATE);
        server.disconnect(player);
        // Disconnect clears the cached beacons, and beltAmplifier reports -1 for a player with no
        // belt.
        assertNull(BeaconCache.cachedPlayersBeacons.get(id));
        assertEquals(-1, BeaconCache.beltAmplifier(id));

        server.join(player);
        // Joining runs a tick at once, which swaps the Haste left from the belt for grace at
        // amplifier 0.
        assertEquals(0, hasteAmplifier(player), "the join's own tick swaps leftover belt Haste for grace");

        mineTick(player, DEEPSLATE);
        server.unload(world);
        assertNull(BeaconCache.cachedPlayersBeacons.get(id));
        // Unloading the world clears the cached beacons but keeps the belt amplifier; only
        // stopping the server clears that too.
        assertEquals(2, BeaconCache.beltAmplifier(id));
        server.stop();
        assertEquals(-1, BeaconCache.beltAmplifier(id));
    }
}
