// Stand-in for Minecraft 1.20.4's ChunkStatus (class_2806): FULL only.
package net.minecraft;

public final class class_2806 {
    public static final class_2806 field_12803 = new class_2806();
}
