// Stand-in for Fabric Loader's FabricLoader: the config directory (config/ under the working
// directory), the mod ids the host marks loaded, and the host's call of the main entrypoints
// named in fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Set<String> loadedMods = ConcurrentHashMap.newKeySet();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    /**
     * A relative path resolved against the working directory; Fabric Loader returns the game
     * directory's config folder.
     */
    public Path getConfigDir() { return Path.of("config"); }

    public boolean isModLoaded(String id) { return loadedMods.contains(id); }

    /** Host: marks another mod as loaded. */
    public void markLoaded(String id) { loadedMods.add(id); }

    /** Host: creates each main entrypoint of fabric.mod.json and calls onInitialize. */
    public void invokeMainEntrypoints() {
        try (InputStreamReader in = new InputStreamReader(
                FabricLoader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            var modJson = JsonParser.parseReader(in).getAsJsonObject();
            loadedMods.add(modJson.get("id").getAsString());
            for (JsonElement entry : modJson.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException("cannot load the mod's entrypoints", e);
        }
    }
}
