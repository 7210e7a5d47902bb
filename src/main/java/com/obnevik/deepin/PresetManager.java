/*
 * Carries out the /deepin preset commands on the JSON of the settings file rather than on the
 * loaded config. Every mutator hands a small edit to change. change reads the merged settings,
 * applies the edit to one preset or to each for "all", writes the whole file, and then reloads
 * DeepInConfig so the change takes effect at once. An edit returns an error string to abort, or
 * null once it has made its change.
 */
package com.obnevik.deepin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BiFunction;

/**
 * What the /deepin preset commands do. Each change is written into the settings file and loaded
 * from it at once, so it applies now and survives a reload.
 */
public final class PresetManager {
    private PresetManager() {}

    /**
     * These keys are the only ones setNumber accepts and the ones offered as suggestions.
     */
    private static final List<String> NUMERIC_KEYS =
        List.of("efficiencyRequirement", "hasteRequirement", "hasteAmplifier", "hasteDuration");

    /** A preset as the settings hold it; tier is "" when unset. */
    public record PresetStatus(String name, boolean enabled, List<String> tools, List<String> blocks,
                               List<String> sustainers, String tier, int efficiencyRequirement,
                               int hasteRequirement, int hasteAmplifier, int hasteDuration) {}

    public record PresetResult(boolean ok, String message) {}

    public static List<PresetStatus> list() {
        return PresetCatalog.names().stream().map(PresetManager::status).toList();
    }

    /** Null for a name the catalog does not know. */
    public static PresetStatus status(String name) {
        DeepInConfig config = DeepInConfig.instance();
        // Null also before any config has loaded.
        if (config == null || PresetCatalog.byName(name) == null) return null;
        DeepInConfig.PresetState s = config.preset(name);
        return new PresetStatus(name, s.enabled(), s.tools(), s.blocks(), s.sustainers(), s.tier(),
            s.efficiencyRequirement(), s.hasteRequirement(), s.hasteAmplifier(), s.hasteDuration());
    }

    public static List<String> numericKeys() {
        return NUMERIC_KEYS;
    }

    public static PresetResult toggle(Path path, String name, boolean on) {
        return change(path, name, true, (n, preset) -> {
            preset.addProperty("enabled", on);
            return null;
        }, (name.equals("all") ? "All presets" : "Preset " + name) + (on ? " enabled" : " disabled"));
    }

    public static PresetResult reset(Path path, String name) {
        return change(path, name, true, (n, preset) -> {
            // Every default key is copied over the current value, so enabled, the lists, the tier
            // and the numbers all return to the catalog's values.
            DeepInConfig.GSON.toJsonTree(PresetCatalog.byName(n).defaults()).getAsJsonObject().entrySet()
                .forEach(e -> preset.add(e.getKey(), e.getValue()));
            return null;
        }, (name.equals("all") ? "All presets" : "Preset " + name) + " reset to defaults");
    }

    public static PresetResult setNumber(Path path, String name, String key, int value) {
        return change(path, name, false, (n, preset) -> {
            // The key is checked inside the edit, after change has checked the preset name, so an
            // unknown preset is reported before an unknown key.
            if (!NUMERIC_KEYS.contains(key)) return "Unknown key: " + key + " (one of " + String.join(", ", NUMERIC_KEYS) + ")";
            preset.addProperty(key, value);
            return null;
        }, "Preset " + name + ": " + key + " set to " + value);
    }

    /** A tier sets the preset's hasteAmplifier to the tier's amplifier. */
    public static PresetResult setTier(Path path, String name, String tier) {
        return change(path, name, false, (n, preset) -> {
            // For deepslate, tier elite stores hasteAmplifier 4; for nether every tier misses,
            // because it has none.
            Integer amplifier = PresetCatalog.byName(n).tierAmplifiersSafe().get(tier);
            if (amplifier == null) return "Preset " + n + " has no tier " + tier;
            preset.addProperty("tier", tier);
            preset.addProperty("hasteAmplifier", amplifier);
            return null;
        }, "Preset " + name + ": tier set to " + tier);
    }

    /** kind is block, tool or sustainer; tools are items, the others blocks. */
    public static PresetResult addRemoveId(Path path, String name, String kind, String id, boolean remove) {
        // Turns tool, block and sustainer into the JSON keys tools, blocks and sustainers.
        String list = kind + "s";
        // Stored with its namespace, so "stone" and "minecraft:stone" are one id.
        String fullId = id.indexOf(':') < 0 ? "minecraft:" + id : id;
        return change(path, name, false, (n, preset) -> {
            // The lookup uses the id as typed while fullId is what gets stored, so "Stone" fails
            // here even though "stone" would be stored as minecraft:stone.
            boolean known = kind.equals("tool") ? VersionBridge.itemById(id) != null : VersionBridge.blockById(id) != null;
            if (!known) return "Not a known " + (kind.equals("tool") ? "item" : "block") + " id: " + id;
            JsonArray ids = preset.getAsJsonArray(list);
            JsonPrimitive entry = new JsonPrimitive(fullId);
            // Adding an id that is present, or removing one that is absent, makes the two sides
            // equal and reports the error, with no change made.
            if (ids.contains(entry) != remove) return n + " " + list + (remove ? " do not hold " : " already hold ") + fullId;
            if (remove) ids.remove(entry);
            else ids.add(entry);
            return null;
        }, (remove ? "Removed " + fullId + " from " : "Added " + fullId + " to ") + name + " " + list);
    }

    /**
     * Applies edit to the named preset (or, where allAllowed, to every preset for "all") in the
     * file at path; edit answers an error message, or null once it has made its change.
     */
    private static PresetResult change(Path path, String name, boolean allAllowed,
                                       BiFunction<String, JsonObject, String> edit, String done) {
        // Only callers that pass allAllowed expand "all"; for the others "all" is looked up as a
        // name and rejected as unknown.
        List<String> names = allAllowed && name.equals("all") ? PresetCatalog.names() : List.of(name);
        // Checking the first name is enough, because expanded names come from the catalog itself.
        if (PresetCatalog.byName(names.get(0)) == null) return new PresetResult(false, "Unknown preset: " + name);
        try {
            JsonObject settings = DeepInConfig.read(path);
            for (String n : names) {
                // If any preset's edit fails, the method returns before the write, so earlier
                // edits in the same call are not saved.
                String error = edit.apply(n, settings.getAsJsonObject("presets").getAsJsonObject(n));
                if (error != null) return new PresetResult(false, error);
            }
            // The whole merged tree is written, so the file afterwards holds every default key as
            // well as the change.
            DeepInConfig.write(path, settings);
        } catch (IOException | RuntimeException e) {
            return new PresetResult(false, "Could not write " + path + ": " + e.getMessage());
        }
        DeepInConfig.load(path);
        return new PresetResult(true, done);
    }
}
