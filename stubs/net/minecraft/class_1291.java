// Stand-in for Minecraft 1.20.4's StatusEffect (class_1291).
package net.minecraft;

/**
 * An empty class here; Minecraft's StatusEffect carries a category and colour.
 */
public class class_1291 {}
