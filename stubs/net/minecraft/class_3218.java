// Stand-in for Minecraft 1.20.4's ServerWorld (class_3218): its players and chunk views. Every
// chunk counts as loaded.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class class_3218 extends class_1937 {
    private final List<class_3222> players = new ArrayList<>();

    public class_3218(class_5321<class_1937> key) { super(key); }

    public List<class_3222> method_18456() { return players; }

    /**
     * Status and create are ignored, while the game returns null for an unloaded chunk without
     * create.
     */
    public class_2791 method_8402(int chunkX, int chunkZ, class_2806 status, boolean create) {
        return new class_2791(blockEntities.keySet().stream()
            .filter(p -> p.method_10263() >> 4 == chunkX && p.method_10260() >> 4 == chunkZ)
            .collect(Collectors.toSet()));
    }
}
