/*
 * Loads deepin.json into one published instance. read builds the defaults, merges the file over
 * them key by key, and writes the defaults out when the file is missing. Gson then maps the result
 * onto the fields. load resolves each enabled preset's ids into a ToolConfig list in catalog
 * order, and only then publishes the new instance. The lookups toolConfigsForItem, firstToolConfig
 * and isBlockListed all work on that resolved list.
 */
package com.obnevik.deepin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.class_1792;
import net.minecraft.class_2248;

/**
 * The settings in deepin.json: tuning, the settings-wide Haste requirement and each preset's
 * state. A key the file lacks takes its default, and a preset it lacks the catalog's.
 */
public final class DeepInConfig {
    static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Stays null until the first successful load, and callers such as BeaconGeometryCache.lifetime
     * and PresetManager.status check for that.
     */
    private static volatile DeepInConfig instance;

    /** Times are in logical ticks; beaconScanRange is in blocks. */
    public record Tuning(int searchCooldownTicks, int miningTargetTtlTicks, int cacheSweepIntervalTicks,
                         int sustainTimeoutTicks, int beaconScanRange, int renewSkipTicks, int graceDurationTicks,
                         int geometryCacheTicks, boolean actionBarFeedback, String actionBarOnMessage,
                         String actionBarOffMessage) {}

    /** One preset's state as the file holds it, with ids such as minecraft:deepslate. */
    public record PresetState(boolean enabled, List<String> tools, List<String> blocks, List<String> sustainers,
                              String tier, int efficiencyRequirement, int hasteRequirement, int hasteAmplifier,
                              int hasteDuration) {}

    /** An enabled preset with its ids resolved; ids that name nothing are left out. */
    public record ToolConfig(Set<class_1792> tools, Set<class_2248> blocks, Set<class_2248> sustainers,
                             int efficiencyRequirement, int hasteRequirement, int hasteAmplifier, int hasteDuration) {}

    private int hasteRequirement;
    private Tuning tuning;
    private Map<String, PresetState> presets;
    /**
     * Transient, so Gson neither reads nor writes it; load always builds it from presets.
     */
    private transient List<ToolConfig> toolConfigs;

    private DeepInConfig() {}

    public static DeepInConfig instance() {
        return instance;
    }

    /** A file that cannot be read is logged, and the settings in force stay. */
    public static void load(Path path) {
        try {
            // read has already merged the defaults in, so every catalog preset and every tuning
            // key is present even when the file holds only a few keys.
            DeepInConfig config = GSON.fromJson(read(path), DeepInConfig.class);
            // Catalog order decides which preset wins when two hold the same tool.
            config.toolConfigs = new ArrayList<>();
            for (PresetCatalog.Preset preset : PresetCatalog.all()) {
                // Disabled presets contribute no ToolConfig, so their tools and blocks take no
                // part in any lookup.
                PresetState s = config.presets.get(preset.name());
                if (!s.enabled()) continue;
                config.toolConfigs.add(new ToolConfig(resolve(s.tools(), VersionBridge::itemById),
                    resolve(s.blocks(), VersionBridge::blockById), resolve(s.sustainers(), VersionBridge::blockById),
                    s.efficiencyRequirement(), s.hasteRequirement(), s.hasteAmplifier(), s.hasteDuration()));
            }
            // The new instance is assigned only after toolConfigs is complete, so readers of the
            // volatile field never see a half-built config.
            instance = config;
        } catch (IOException | RuntimeException e) {
            // On the first load a failure leaves instance null; on later loads the previous
            // instance stays in force.
            DeepIn.LOGGER.error("Could not load DeepIn config from {}", path, e);
        }
    }

    /** The file merged over the defaults; an absent file is first written with the defaults. */
    static JsonObject read(Path path) throws IOException {
        JsonObject settings = defaults();
        // A file that already exists is never rewritten here, so keys added to the defaults reach
        // it only through write.
        if (Files.exists(path)) merge(settings, JsonParser.parseString(Files.readString(path)).getAsJsonObject());
        else write(path, settings);
        return settings;
    }

    static void write(Path path, JsonObject settings) throws IOException {
        // Parent directories are created first so a fresh config folder does not make the write
        // fail.
        Files.createDirectories(path.toAbsolutePath().getParent());
        Files.writeString(path, GSON.toJson(settings));
    }

    private static JsonObject defaults() {
        JsonObject settings = new JsonObject();
        settings.addProperty("hasteRequirement", 2);
        // Tuning takes its arguments in field order: search cooldown 40, mining target TTL 40,
        // sweep interval 6000, sustain timeout 200, scan range 50, renew skip 40, grace 100 and
        // geometry cache 20.
        settings.add("tuning", GSON.toJsonTree(new Tuning(40, 40, 6000, 200, 50, 40, 100, 20,
            true, "Haste belt on", "Haste belt off")));
        JsonObject presets = new JsonObject();
        for (PresetCatalog.Preset preset : PresetCatalog.all()) presets.add(preset.name(), GSON.toJsonTree(preset.defaults()));
        settings.add("presets", presets);
        return settings;
    }

    /** Objects merge key by key, so a nested key the file lacks keeps its default too. */
    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            // Only when both sides are objects does the merge recurse, so {"tuning":
            // {"sustainTimeoutTicks": 30}} keeps every other tuning default.
            if (e.getValue().isJsonObject() && into.get(e.getKey()) instanceof JsonObject inner) {
                merge(inner, e.getValue().getAsJsonObject());
            } else {
                // Arrays and scalars replace the default whole, so a file's blocks list replaces
                // the preset's default list instead of adding to it.
                into.add(e.getKey(), e.getValue());
            }
        }
    }

    private static <T> Set<T> resolve(List<String> ids, Function<String, T> lookup) {
        // Ids the lookup cannot resolve are dropped, and the Set removes duplicates.
        return ids.stream().map(lookup).filter(Objects::nonNull).collect(Collectors.toSet());
    }

    public Tuning tuning() {
        return tuning;
    }

    /** Settings-wide fallback for belts whose preset is not known. */
    public int hasteRequirement() {
        return hasteRequirement;
    }

    PresetState preset(String name) {
        return presets.get(name);
    }

    public List<ToolConfig> toolConfigsForItem(class_1792 item) {
        // More than one preset can match, returned in catalog order; both built-in presets share
        // the same pickaxes, so deepslate comes first for either of them.
        return toolConfigs.stream().filter(c -> c.tools().contains(item)).toList();
    }

    public ToolConfig firstToolConfig() {
        // Null when no preset is enabled.
        return toolConfigs.isEmpty() ? null : toolConfigs.get(0);
    }

    /** Blocks a belt is meant for; BeltGuard lets their breaks go ahead. */
    public boolean isBlockListed(class_2248 block) {
        // Sustainers count as listed too, so their breaks also go ahead.
        return toolConfigs.stream().anyMatch(c -> c.blocks().contains(block) || c.sustainers().contains(block));
    }
}
