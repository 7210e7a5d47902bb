// Stand-in for Minecraft 1.20.4's ServerPlayerEntity (class_3222).
package net.minecraft;

public class class_3222 extends class_1657 {
    public class_3222(String name, class_3218 world, double x, double y, double z) {
        super(name, world, x, y, z);
    }
}
