// Stand-in for Minecraft 1.20.4's PlayerEntity (class_1657): main hand, status effects, abilities
// and the messages sent to the player.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1657 extends class_1297 {
    private final class_1656 abilities = new class_1656();
    private final Map<class_1291, class_1293> effects = new HashMap<>();
    public class_1799 mainHand = new class_1799(null);
    public final List<String> chat = new ArrayList<>();
    public final List<String> actionBar = new ArrayList<>();

    public class_1657(String name, class_3218 world, double x, double y, double z) {
        super(name, world, x, y, z);
    }

    public class_1656 method_31549() { return abilities; }
    public class_1799 method_6047() { return mainHand; }
    public void method_7353(class_2561 message, boolean overlay) { (overlay ? actionBar : chat).add(message.getString()); }
    public class_1293 method_6112(class_1291 effect) { return effects.get(effect); }
    public boolean method_6059(class_1291 effect) { return effects.containsKey(effect); }
    public boolean method_6016(class_1291 effect) { return effects.remove(effect) != null; }
    /**
     * This always replaces any effect of the same kind and returns true, while the game merges
     * with an existing effect (the stronger or longer one wins) and may refuse.
     */
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.method_5579(), effect);
        return true;
    }

    /** Host: one tick of countdown; an effect leaves when its time runs out. */
    public void tickEffects() {
        effects.values().removeIf(effect -> --effect.duration <= 0);
    }
}
