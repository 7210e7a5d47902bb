// Stand-in for the dedicated server's console, the example start: a server with an overworld, the
// mod loaded from fabric.mod.json, then each line of standard input run as a console command,
// its replies printed and one server tick played; at the end of input the server stops.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.minecraft.class_2168;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws IOException {
        MinecraftServer server = new MinecraftServer();
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            class_2168 console = new class_2168(server, null);
            server.execute(console, line.strip());
            console.feedback.forEach(System.out::println);
            console.errors.forEach(System.out::println);
            // One tick runs per command line, rather than twenty per second as in the game.
            server.tick();
        }
        server.stop();
    }
}
