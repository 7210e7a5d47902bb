package com.obnevik.deepin;

/**
 * Adapter for version-sensitive Minecraft calls. DeepIn code that touches
 * {@code net.minecraft.*} routes through this class so those symbols (enchantment levels,
 * permissions, item/block lookups by identifier, chunk access, beacon NBT) live in one place.
 */
public final class VersionBridge {
    private VersionBridge() {}

    // =====================================================================
    //  level
    // =====================================================================

    /** Efficiency level on {@code stack}. */
    public static int efficiencyLevel(net.minecraft.class_3218 level, net.minecraft.class_1799 stack) {
        return net.minecraft.class_1890.method_8225(net.minecraft.class_1893.field_9131, stack);
    }

    /** True when the block at {@code pos} has full light opacity. */
    public static boolean blocksBeaconLight(
        net.minecraft.class_3218 level, net.minecraft.class_2338 pos, net.minecraft.class_2680 state
    ) {
        // Only opacity 15 counts as blocking, so partly opaque blocks do not stop the beam check.
        return state.method_26193(level, pos) >= 15;
    }

    /** Block entity at {@code pos}, or null if missing. */
    public static net.minecraft.class_2586 beaconBlockEntity(
        net.minecraft.class_3218 level, net.minecraft.class_2338 pos
    ) {
        return level.method_8321(pos);
    }

    // =====================================================================
    //  identifier / registry lookups
    // =====================================================================

    private static final java.util.regex.Pattern NAMESPACE =
        java.util.regex.Pattern.compile("[a-z0-9_.-]+");
    private static final java.util.regex.Pattern PATH =
        java.util.regex.Pattern.compile("[a-z0-9/._-]+");

    /**
     * Null or empty input gives null. Without a colon the namespace is "minecraft", and more than
     * one colon gives null. "stone" becomes minecraft:stone, while "a:b:c", "Stone", ":stone" and
     * "minecraft:" all give null.
     */
    private static net.minecraft.class_2960 parseLocation(String id) {
        if (id == null || id.isEmpty()) return null;
        int sep = id.indexOf(':');
        String ns;
        String path;
        if (sep < 0) {
            ns = "minecraft";
            path = id;
        } else {
            if (id.indexOf(':', sep + 1) >= 0) return null;
            ns = id.substring(0, sep);
            path = id.substring(sep + 1);
        }
        // Validating both parts first means malformed input yields null instead of reaching the
        // constructor.
        if (!NAMESPACE.matcher(ns).matches() || !PATH.matcher(path).matches()) return null;
        return new net.minecraft.class_2960(ns, path);
    }

    /** Resolve {@code minecraft:<name>} (or namespaced) to an item, or null. */
    public static net.minecraft.class_1792 itemById(String id) {
        net.minecraft.class_2960 location = parseLocation(id);
        if (location == null) return null;
        // An id that parses but is not registered yields an empty Optional and so null; callers
        // must handle null.
        java.util.Optional<net.minecraft.class_1792> item =
            net.minecraft.class_7923.field_41178.method_17966(location);
        return item.orElse(null);
    }

    /** Resolve {@code minecraft:<name>} (or namespaced) to a block, or null. */
    public static net.minecraft.class_2248 blockById(String id) {
        net.minecraft.class_2960 location = parseLocation(id);
        if (location == null) return null;
        // Same null rules as itemById, applied to the block registry.
        java.util.Optional<net.minecraft.class_2248> block =
            net.minecraft.class_7923.field_41175.method_17966(location);
        return block.orElse(null);
    }

    // =====================================================================
    //  beacon NBT
    // =====================================================================

    /** Snapshot a beacon's NBT tag. */
    public static net.minecraft.class_2487 saveBeaconNbt(
        net.minecraft.class_2580 beacon, net.minecraft.class_3218 level
    ) {
        return beacon.method_38242();
    }

    /** Beacon pyramid level, or 0 when missing. */
    public static int beaconLevel(net.minecraft.class_2487 nbt) {
        // A missing "Levels" tag gives 0, and a negative stored value is clamped to 0.
        return nbt.method_10545("Levels") ? Math.max(0, nbt.method_10550("Levels")) : 0;
    }

    /** String value stored at {@code key}. */
    public static String tagString(net.minecraft.class_2487 nbt, String key) {
        return nbt.method_10558(key);
    }

    // =====================================================================
    //  chunk
    // =====================================================================

    /** Full chunk at {@code (chunkX, chunkZ)} without loading it; null if absent. */
    public static net.minecraft.class_2791 getFullChunk(
        net.minecraft.class_3218 level, int chunkX, int chunkZ
    ) {
        // With create set to false, chunks that are not present return null instead of being
        // generated; callers must check for null.
        return level.method_8402(chunkX, chunkZ, net.minecraft.class_2806.field_12803, /*create*/ false);
    }

    // =====================================================================
    //  permissions
    // =====================================================================

    /** True when the player has permission level 2. */
    public static boolean isGameMaster(net.minecraft.class_3222 player) {
        return player.method_5687(2);
    }

    // =====================================================================
    //  command source
    // =====================================================================

    /** Player that produced this command source, or null for console/function. */
    public static net.minecraft.class_3222 commandSourcePlayer(net.minecraft.class_2168 source) {
        return source.method_44023();
    }

    // =====================================================================
    //  haste effect
    // =====================================================================

    /** Haste effect on {@code player}, or null when absent. */
    public static net.minecraft.class_1293 hasteEffect(net.minecraft.class_3222 player) {
        return player.method_6112(net.minecraft.class_1294.field_5917);
    }

    /** True when haste is active (with any amplifier and any duration remaining). */
    public static boolean hasHasteEffect(net.minecraft.class_3222 player) {
        return player.method_6059(net.minecraft.class_1294.field_5917);
    }

    /** Remove the haste effect. */
    public static void removeHasteEffect(net.minecraft.class_3222 player) {
        player.method_6016(net.minecraft.class_1294.field_5917);
    }

    /** Build a fresh haste effect instance. */
    public static net.minecraft.class_1293 newHasteEffect(
        int duration, int amplifier, boolean ambient, boolean particles, boolean icon
    ) {
        // The flag order must match the constructor: ambient, particles, icon.
        return new net.minecraft.class_1293(
            net.minecraft.class_1294.field_5917, duration, amplifier, ambient, particles, icon
        );
    }

    // =====================================================================
    //  world key
    // =====================================================================

    /** World key for {@code ns:path}. */
    public static net.minecraft.class_5321<net.minecraft.class_1937> dimensionKey(String ns, String path) {
        return net.minecraft.class_5321.method_29179(
            net.minecraft.class_7924.field_41223, new net.minecraft.class_2960(ns, path)
        );
    }

    // =====================================================================
    //  action bar
    // =====================================================================

    /** Send a transient action-bar string to {@code player}. */
    public static void sendActionBar(net.minecraft.class_3222 player, String text) {
        // Passing true as the overlay flag routes the text to the action bar instead of chat.
        player.method_7353(net.minecraft.class_2561.method_43470(text), /*overlay*/ true);
    }
}
