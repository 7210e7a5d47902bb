/*
 * Sets up a fresh in-process server for every test and stops it afterwards. The saved config is
 * deleted, the permissions API is marked loaded, and the world gets a beacon block with its block
 * entity at BEACON and deepslate at DEEPSLATE; only then is the server started. Tests then join a
 * miner and drive mining one tick at a time with mineTick. They read the Haste level back with
 * hasteAmplifier and send commands through run, which returns the collected replies.
 */
package com.obnevik.deepin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1893;
import net.minecraft.class_2168;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2580;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Each test gets a new stand-in server that loads the mod from fabric.mod.json, with the
 * permissions API present, a Haste II beacon at BEACON and deepslate beside it.
 */
abstract class ServerTestBase {
    /**
     * Relative, so it resolves against the working directory, the same folder the loader's config
     * directory names; it is deleted before each server starts.
     */
    static final Path CONFIG = Path.of("config", "deepin.json");
    static final class_2338 BEACON = new class_2338(0, 64, 0);
    static final class_2338 DEEPSLATE = new class_2338(3, 64, 3);

    MinecraftServer server;
    class_3218 world;
    class_2580 beacon;

    @BeforeEach
    void startServer() throws IOException {
        Files.deleteIfExists(CONFIG);
        FabricLoader.getInstance().markLoaded("fabric-permissions-api-v0");
        server = new MinecraftServer();
        world = server.method_30002();
        beacon = new class_2580(BEACON, 4, "minecraft:haste", "minecraft:haste");
        world.setBlock(BEACON, block("beacon"));
        world.addBlockEntity(beacon);
        world.setBlock(DEEPSLATE, block("deepslate"));
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    static class_2248 block(String id) {
        return VersionBridge.blockById(id);
    }

    static class_1799 pickaxe(String tier, int efficiency) {
        return new class_1799(VersionBridge.itemById(tier + "_pickaxe")).enchant(class_1893.field_9131, efficiency);
    }

    /** A joined player beside the beacon, with the beacon's Haste II and an Efficiency V diamond pickaxe. */
    class_3222 miner() {
        class_3222 player = new class_3222("miner", world, 2.5, 65, 2.5);
        player.mainHand = pickaxe("diamond", 5);
        player.method_6092(new class_1293(class_1294.field_5917, 300, 1, true, true, true));
        server.join(player);
        return player;
    }

    /** Hits pos, as a player mining it does, and plays one server tick. */
    void mineTick(class_3222 player, class_2338 pos) {
        server.attack(player, pos);
        server.tick();
    }

    static int hasteAmplifier(class_3222 player) {
        class_1293 haste = player.method_6112(class_1294.field_5917);
        // -1 means the player has no Haste; otherwise the amplifier, so the Haste II that miner
        // gives reads 1.
        return haste == null ? -1 : haste.method_5578();
    }

    /** Runs a command as source; answers its replies, errors last. */
    String run(class_2168 source, String command) {
        server.execute(source, command);
        // Feedback lines and error lines are each joined with newlines, and then the two groups
        // are concatenated with nothing between them.
        return String.join("\n", source.feedback) + String.join("\n", source.errors);
    }

    String run(String command) {
        return run(new class_2168(server, null), command);
    }
}
