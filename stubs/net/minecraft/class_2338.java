// Stand-in for Minecraft 1.20.4's BlockPos (class_2338).
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) { super(x, y, z); }

    /**
     * Always builds a new position, even for zero, where Minecraft's BlockPos returns itself.
     */
    public class_2338 method_10086(int distance) {
        return new class_2338(method_10263(), method_10264() + distance, method_10260());
    }
}
