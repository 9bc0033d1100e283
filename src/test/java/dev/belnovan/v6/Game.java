package dev.belnovan.v6;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import standin.Client;

/** Starts the stand-in game with the mod, once per test class (each runs in a JVM of its own). */
public final class Game {
    private Game() {}

    /** Starts in a new game folder; the update check is pointed at a closed local port. */
    public static Minecraft start() {
        try {
            return start(Files.createTempDirectory("belnovan"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Minecraft start(Path gameDir) {
        System.setProperty("standin.gameDir", gameDir.toString());
        System.getProperties().putIfAbsent("belnovan.updateUrl", "http://127.0.0.1:9/none");
        return Client.start();
    }
}
