// Stand-in for Minecraft 1.20.4's StatusEffects (class_1294): Haste only.
package net.minecraft;

public final class class_1294 {
    public static final class_1291 field_5917 = new class_1291();
}
