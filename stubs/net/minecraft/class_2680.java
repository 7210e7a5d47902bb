// Stand-in for Minecraft 1.20.4's BlockState (class_2680).
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) { this.block = block; }

    public class_2248 method_26204() { return block; }
    /**
     * Ignores world and position and returns the block's fixed opacity, while Minecraft may ask
     * the block, which can use them.
     */
    public int method_26193(class_1937 world, class_2338 pos) { return block.opacity; }
}
