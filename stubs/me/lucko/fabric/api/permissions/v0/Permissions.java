// Stand-in for the Fabric Permissions API: answers from the grants the host sets, else the default.
package me.lucko.fabric.api.permissions.v0;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;

public final class Permissions {
    private static final Map<String, Boolean> GRANTS = new ConcurrentHashMap<>();

    private Permissions() {}

    /** Host: grants (true) or denies (false) a node to an entity. */
    public static void set(class_1297 entity, String node, boolean value) {
        GRANTS.put(entity.method_5667() + " " + node, value);
    }

    public static boolean check(class_1297 entity, String node, boolean defaultValue) {
        // Reads only the host's map; the library asks permission providers and falls back to the
        // default.
        return GRANTS.getOrDefault(entity.method_5667() + " " + node, defaultValue);
    }
}
