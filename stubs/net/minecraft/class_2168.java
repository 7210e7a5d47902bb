// Stand-in for Minecraft 1.20.4's ServerCommandSource (class_2168): the console (no player) or a
// player, keeping the feedback and errors sent to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    public final List<String> feedback = new ArrayList<>();
    public final List<String> errors = new ArrayList<>();

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer method_9211() { return server; }
    public class_3222 method_44023() { return player; }
    /**
     * broadcastToOps is ignored here, while in the game true also sends the message to other
     * operators.
     */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) { feedback.add(message.get().getString()); }
    public void method_9213(class_2561 message) { errors.add(message.getString()); }
}
