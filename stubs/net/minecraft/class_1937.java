// Stand-in for Minecraft 1.20.4's World (class_1937): block states and block entities by position,
// under a registry key, with the overworld's height.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 {
    public static final class_5321<class_1937> field_25179 =
        class_5321.method_29179(class_7924.field_41223, new class_2960("minecraft", "overworld"));
    private static final class_2680 AIR =
        class_7923.field_41175.method_17966(new class_2960("minecraft", "air")).orElseThrow().method_9564();

    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> states = new HashMap<>();
    final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    public class_1937(class_5321<class_1937> key) { this.key = key; }

    public class_5321<class_1937> method_27983() { return key; }
    public class_2680 method_8320(class_2338 pos) { return states.getOrDefault(pos, AIR); }
    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }
    /**
     * The top is fixed for every world here, while in the game each dimension has its own limits.
     */
    public int method_31600() { return 320; }
    public int method_31607() { return -64; }

    /** No client is connected to this host, so there is nobody to resend the block to. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {}

    /** Host: places a block. */
    public void setBlock(class_2338 pos, class_2248 block) { states.put(pos, block.method_9564()); }

    /** Host: leaves air at pos, without a block entity. */
    public void removeBlock(class_2338 pos) {
        states.remove(pos);
        blockEntities.remove(pos);
    }

    /** Host: adds a block entity at its own position. */
    public void addBlockEntity(class_2586 blockEntity) {
        blockEntities.put(blockEntity.method_11016(), blockEntity);
    }
}
