/*
 * Holds the fixed list of built-in presets, each with the default state written into a new
 * settings file and an optional map from tier name to Haste amplifier. The list order matters
 * elsewhere: DeepInConfig resolves presets in it, and PresetManager walks it for "all".
 */
package com.obnevik.deepin;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The built-in presets, with the defaults each takes until the settings file says otherwise. */
public final class PresetCatalog {
    private PresetCatalog() {}

    /** A preset's default state and its tiers (tier name to Haste amplifier; null when none). */
    public record Preset(String name, DeepInConfig.PresetState defaults, Map<String, Integer> tierAmplifiers) {
        public Map<String, Integer> tierAmplifiersSafe() {
            // Nether has no tiers, so callers get an empty map and every tier lookup misses.
            return tierAmplifiers == null ? Map.of() : tierAmplifiers;
        }
    }

    /**
     * Both presets use this same list, so catalog order decides which one a pickaxe resolves to
     * first.
     */
    private static final List<String> PICKAXES = List.of("minecraft:diamond_pickaxe", "minecraft:netherite_pickaxe");

    /**
     * Deepslate defaults to needing Efficiency V and beacon Haste II, and grants Haste amplifier 2
     * for 100 ticks. Nether needs Efficiency IV and grants amplifier 1.
     */
    private static final List<Preset> PRESETS = List.of(
        // Deepslate is why the belt exists: twice as slow to mine as stone, and everywhere deep down.
        new Preset("deepslate", new DeepInConfig.PresetState(true, PICKAXES,
            List.of("minecraft:deepslate", "minecraft:cobbled_deepslate", "minecraft:deepslate_coal_ore",
                "minecraft:deepslate_iron_ore", "minecraft:deepslate_diamond_ore"),
            List.of("minecraft:tuff"), "", 5, 2, 2, 100),
            new TreeMap<>(Map.of("basic", 2, "advanced", 3, "elite", 4))),
        new Preset("nether", new DeepInConfig.PresetState(true, PICKAXES,
            List.of("minecraft:netherrack", "minecraft:basalt", "minecraft:blackstone"),
            List.of(), "", 4, 2, 1, 100), null));

    public static List<Preset> all() {
        return PRESETS;
    }

    public static List<String> names() {
        return PRESETS.stream().map(Preset::name).toList();
    }

    public static Preset byName(String name) {
        // Returns null for an unknown name, including "all", which is not a preset.
        return PRESETS.stream().filter(p -> p.name().equals(name)).findFirst().orElse(null);
    }
}
