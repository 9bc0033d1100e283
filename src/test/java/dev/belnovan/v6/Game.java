package dev.belnovan.v6;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.setting.Setting;

import net.minecraft.client.Minecraft;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.AABB;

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

    /** The module's setting of that name. */
    @SuppressWarnings("unchecked")
    public static <S extends Setting<?>> S setting(Module module, String name) {
        return (S) module.settings().stream().filter(s -> s.name().equals(name)).findFirst().orElseThrow();
    }

    /** The boxes the last frame's level drew as gizmos, as "minX minY minZ maxX maxY maxZ". */
    public static List<String> boxes() {
        return Client.mc().gameRenderer.gizmos().stream().map(GizmoProperties::gizmo)
                .filter(g -> g instanceof Gizmos.Cuboid).map(g -> box(((Gizmos.Cuboid) g).box())).toList();
    }

    public static String box(AABB b) {
        return String.format(Locale.ROOT, "%.3f %.3f %.3f %.3f %.3f %.3f", b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    /** The characters of drawn text that show scrambled (obfuscated). */
    public static String obfuscated(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            if (style.isObfuscated()) out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}
