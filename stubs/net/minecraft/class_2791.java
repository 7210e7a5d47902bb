// Stand-in for Minecraft 1.20.4's Chunk (class_2791): the block-entity positions it holds.
package net.minecraft;

import java.util.Set;

public class class_2791 {
    private final Set<class_2338> blockEntityPositions;

    class_2791(Set<class_2338> blockEntityPositions) { this.blockEntityPositions = blockEntityPositions; }

    public Set<class_2338> method_12021() { return blockEntityPositions; }
}
