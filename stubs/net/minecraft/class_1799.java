// Stand-in for Minecraft 1.20.4's ItemStack (class_1799): an item (null for an empty stack) and
// its enchantment levels.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1799 {
    private final class_1792 item;
    final Map<class_1887, Integer> enchantments = new HashMap<>();

    public class_1799(class_1792 item) { this.item = item; }

    /** Host: sets an enchantment level. */
    public class_1799 enchant(class_1887 enchantment, int level) {
        enchantments.put(enchantment, level);
        return this;
    }

    public class_1792 method_7909() { return item; }
    public boolean method_7960() { return item == null; }
    /**
     * The state is ignored here, while in the game a tool speeds up only blocks it suits.
     */
    public float method_7924(class_2680 state) { return item == null ? 1.0F : item.miningSpeed; }
}
