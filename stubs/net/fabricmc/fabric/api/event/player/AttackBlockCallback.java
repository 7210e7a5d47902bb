// Stand-in for Fabric API's AttackBlockCallback: the first result other than PASS wins. Hand and
// direction, which the mod never reads, are plain objects here.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public interface AttackBlockCallback {
    Event<AttackBlockCallback> EVENT = new Event<>(listeners -> (player, world, hand, pos, direction) -> {
        for (AttackBlockCallback l : listeners) {
            class_1269 result = l.interact(player, world, hand, pos, direction);
            if (result != class_1269.field_5811) return result;
        }
        return class_1269.field_5811;
    });

    class_1269 interact(class_1657 player, class_1937 world, Object hand, class_2338 pos, Object direction);
}
