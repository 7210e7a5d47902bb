// Stand-in for Minecraft 1.20.4's Registries (class_7923), filled at class load with the vanilla
// blocks and items that the mod's catalog, the example and the tests use.
package net.minecraft;

/**
 * Only these ids are held, so lookups of any other vanilla block or item come back empty, unlike
 * the game.
 */
public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>();
    public static final class_2378<class_2248> field_41175 = new class_2378<>();

    static {
        // Glass-like blocks let the beacon beam through; the rest are fully opaque.
        for (String id : "air beacon glass".split(" ")) field_41175.add(id, new class_2248(0));
        for (String id : ("stone dirt obsidian deepslate cobbled_deepslate deepslate_iron_ore deepslate_diamond_ore"
                + " tuff netherrack basalt blackstone").split(" ")) {
            field_41175.add(id, new class_2248(15));
        }
        // Pickaxes mine at their tier's speed; anything else at 1.
        String[] tiers = {"wooden", "stone", "iron", "diamond", "netherite", "golden"};
        float[] speeds = {2.0F, 4.0F, 6.0F, 8.0F, 9.0F, 12.0F};
        for (int i = 0; i < tiers.length; i++) {
            field_41178.add(tiers[i] + "_pickaxe", new class_1792(tiers[i] + "_pickaxe", speeds[i]));
        }
        field_41178.add("stick", new class_1792("stick", 1.0F));
    }
}
