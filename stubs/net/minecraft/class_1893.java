// Stand-in for Minecraft 1.20.4's Enchantments (class_1893): Efficiency only.
package net.minecraft;

public final class class_1893 {
    public static final class_1887 field_9131 = new class_1887();
}
