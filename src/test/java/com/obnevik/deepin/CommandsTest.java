/*
 * Tests loading, /deepin reload and the /deepin preset commands through run, checking the exact
 * text each reports and that changes persist in the file across reloads. The summary lists each
 * preset with its tool and block counts; a sustainer count appears only when nonzero, as nether
 * and the deepslate line after tuff is removed show.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** Loading, /deepin reload and /deepin preset: jobs 1 and 8-17. */
class CommandsTest extends ServerTestBase {
    private static final String DEFAULT_SUMMARY =
        "deepslate: on (2 tools, 5 blocks, 1 sustainers)\nnether: on (2 tools, 3 blocks)";

    @Test
    void loadWritesTheDefaultsAndReloadAppliesTheEditedFile() throws Exception {
        String written = Files.readString(CONFIG);
        assertTrue(written.contains("\"sustainTimeoutTicks\": 200"));
        // Only deepslate's hasteAmplifier is 2 by default (nether's is 1), so this edit changes
        // deepslate alone, to 3.
        Files.writeString(CONFIG, written.replace("\"hasteAmplifier\": 2", "\"hasteAmplifier\": 3"));
        assertEquals("DeepIn config reloaded from " + CONFIG, run("deepin reload"));
        class_3222 player = miner();
        mineTick(player, DEEPSLATE);
        assertEquals(3, hasteAmplifier(player));
    }

    @Test
    void playersNeedTheNodeOrOpLevelTwo() {
        class_3222 player = miner();
        // Without the node or op level the command is hidden, so the player gets the
        // unknown-command reply.
        assertEquals("Unknown or incomplete command", run(new class_2168(server, player), "deepin reload"));
        Permissions.set(player, "deepin.reload", true);
        assertTrue(run(new class_2168(server, player), "deepin reload").startsWith("DeepIn config reloaded"));
        // The reload node does not cover preset, which still answers as if the argument were
        // unknown.
        assertEquals("Incorrect argument for command", run(new class_2168(server, player), "deepin preset"));
        // Op level 2 makes the game-master default true for the preset node.
        player.permissionLevel = 2;
        assertEquals(DEFAULT_SUMMARY, run(new class_2168(server, player), "deepin preset"));
    }

    @Test
    void summaryAndDetailViews() {
        // The bare command, list with a leading slash, and all all print the same summary.
        for (String command : List.of("deepin preset", "/deepin preset list", "deepin preset all")) {
            assertEquals(DEFAULT_SUMMARY, run(command));
        }
        assertTrue(run("deepin preset nether").startsWith("nether: enabled\n  tools: minecraft:diamond_pickaxe"));
        assertEquals("Unknown preset: nosuch", run("deepin preset nosuch"));
    }

    @Test
    void toggleAndResetOneOrAllKeepAcrossReload() {
        // Set before the toggles, this shows that reset later puts hasteDuration back.
        run("deepin preset deepslate set hasteDuration 300");
        assertEquals("All presets disabled", run("deepin preset all off"));
        assertEquals("Preset nether enabled", run("deepin preset nether on"));
        run("deepin reload");
        // Both toggles were written to the file, so the reload keeps deepslate off and nether on.
        assertEquals("deepslate: off (2 tools, 5 blocks, 1 sustainers)\nnether: on (2 tools, 3 blocks)", run("deepin preset"));

        assertEquals("Preset deepslate reset to defaults", run("deepin preset deepslate reset"));
        assertTrue(run("deepin preset deepslate").startsWith("deepslate: enabled"));
        run("deepin preset all off");
        assertEquals("All presets reset to defaults", run("deepin preset all reset"));
        assertEquals(DEFAULT_SUMMARY, run("deepin preset"));
    }

    @Test
    void setNumbersAndTiers() {
        assertEquals("Preset deepslate: hasteDuration set to 300", run("deepin preset deepslate set hasteDuration 300"));
        // The negative value is refused by the command's argument before PresetManager runs.
        assertEquals("Integer must not be less than 0, found -1", run("deepin preset deepslate set hasteDuration -1"));
        assertTrue(run("deepin preset deepslate set speed 3").startsWith("Unknown key: speed"));
        assertEquals("Unknown preset: nosuch", run("deepin preset nosuch set hasteDuration 1"));

        assertEquals("Preset deepslate: tier set to elite", run("deepin preset deepslate tier elite"));
        String detail = run("deepin preset deepslate");
        // Setting the tier changed hasteAmplifier to 4 and left the earlier hasteDuration of 300
        // as it was.
        assertTrue(detail.contains("tier: elite") && detail.contains("hasteAmplifier: 4, hasteDuration: 300"), detail);
        assertEquals("Preset nether has no tier elite", run("deepin preset nether tier elite"));
    }

    @Test
    void addAndRemoveIds() {
        assertEquals("Added minecraft:stone to deepslate blocks", run("deepin preset deepslate add block \"minecraft:stone\""));
        // "stone" is stored as minecraft:stone, so it counts as already present.
        assertEquals("deepslate blocks already hold minecraft:stone", run("deepin preset deepslate add block stone"));
        assertEquals("Removed minecraft:tuff from deepslate sustainers", run("deepin preset deepslate remove sustainer \"minecraft:tuff\""));
        assertEquals("deepslate sustainers do not hold minecraft:tuff", run("deepin preset deepslate remove sustainer \"minecraft:tuff\""));
        assertEquals("Not a known item id: minecraft:stone", run("deepin preset deepslate add tool \"minecraft:stone\""));
        // The message shows the id as typed, since the lookup of the raw id failed before any
        // namespace was added.
        assertEquals("Not a known block id: Stone", run("deepin preset deepslate add block Stone"));
        assertEquals("deepslate: on (2 tools, 6 blocks)", run("deepin preset").lines().findFirst().orElseThrow());
    }

    @Test
    void suggestions() throws Exception {
        class_2168 console = new class_2168(server, null);
        // list and all come first, then the presets in catalog order.
        assertEquals(List.of("list", "all", "deepslate", "nether"), server.suggest(console, "deepin preset "));
        assertEquals(PresetManager.numericKeys(), server.suggest(console, "deepin preset nether set "));
        // Alphabetical, from the TreeMap in the deepslate preset.
        assertEquals(List.of("advanced", "basic", "elite"), server.suggest(console, "deepin preset deepslate tier "));
        // Removal suggests the ids the preset currently holds.
        assertEquals(List.of("minecraft:tuff"), server.suggest(console, "deepin preset deepslate remove sustainer "));
    }
}
