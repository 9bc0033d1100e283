/*
 * Saves every module's enabled flag and settings into one JSON object keyed by module name, and
 * restores them at startup. Before applying anything, load rewrites the parsed tree in memory: it
 * moves settings of retired blur modules into Streamer Mode and turns old absolute Speed values
 * into offsets, so the loop afterwards sees only the current shape. Each level tolerates bad data
 * on its own: an unreadable file keeps all defaults, a non-object entry skips one module, and a
 * bad value skips one setting. save stamps the format version that stops the Speed conversion from
 * running twice.
 */
package dev.belnovan.v6.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.Setting;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persists module enabled-state and setting values. The file stores raw module and setting names as
 * the public schema, not implementation class names, so refactors do not silently lose user config.
 */
public final class ModuleConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** Marks a config written after the combat SPEED options became offsets (see {@link #moveOldSpeeds}). */
    private static final String FORMAT = "_format";
    /**
     * A file without this marker, or with a lower number, is treated as holding absolute speeds.
     */
    private static final int FORMAT_VERSION = 2;

    /** Modules whose SPEED option used to be an absolute percentage. */
    private static final String[] COMBAT_SPEED_MODULES = {
            "Aimbot", "Triggerbot", "Lunge Swap", "Auto Totem", "Fast Crystal", "Auto Anchor", "Fast XP"
    };

    private ModuleConfig() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(Belnovan.MOD_ID + "-v6").resolve("modules.json");
    }

    public static void load() {
        Path path = file();
        if (!Files.isRegularFile(path)) return;
        JsonObject root;
        try {
            root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            Belnovan.LOGGER.warn("Failed to read module config, using defaults", e);
            return;
        }
        moveOldBlurs(root);
        moveOldSpeeds(root);
        // Iterates the live modules rather than the file, so entries with unknown names are
        // ignored and modules absent from the file keep their defaults.
        for (Module module : ModuleManager.INSTANCE.all()) {
            if (!(root.get(module.name()) instanceof JsonObject entry)) {
                if (root.has(module.name())) {
                    Belnovan.LOGGER.warn("Ignoring the saved {}: it isn't a module's settings", module.name());
                }
                continue;
            }
            if (entry.get("settings") instanceof JsonObject settings) {
                for (Setting<?> setting : module.settings()) {
                    JsonElement value = settings.get(setting.name());
                    // A missing or JSON-null value leaves the setting at its current value.
                    if (value == null || value.isJsonNull()) continue;
                    try {
                        setting.fromJson(value);
                    } catch (Exception e) {
                        // Isolate malformed values so one bad entry doesn't stop the rest from loading.
                        Belnovan.LOGGER.warn("Ignoring bad value for {} > {}", module.name(), setting.name(), e);
                    }
                }
            }
            // Applied only after every setting has been loaded, so enabling happens with the
            // restored values already in place; a missing or non-boolean flag leaves the current
            // state unchanged.
            if (entry.get("enabled") instanceof JsonPrimitive flag && flag.isBoolean()) {
                module.setEnabled(flag.getAsBoolean());
            }
        }
    }

    /**
     * Former blur modules whose settings are now carried by Streamer Mode.
     */
    private static final String[] OLD_BLUR_MODULES = {
            "Scoreboard Blur", "Hotbar Blur", "Inventory Blur"
    };

    /** {old module, old setting, Streamer Mode setting} */
    private static final String[][] MOVED_BLUR_SETTINGS = {
            {"Scoreboard Blur", "Background Blur", "Glass Sidebar"},
            {"Scoreboard Blur", "Hide Name & Money", "Hide Name & Money"},
            {"Scoreboard Blur", "Strength", "Scoreboard Strength"},
            {"Scoreboard Blur", "Tint", "Scoreboard Tint"},
            {"Hotbar Blur", "Blur Items", "Blur Hotbar Items"},
            {"Hotbar Blur", "Background", "Hotbar Background"},
            {"Hotbar Blur", "Strength", "Hotbar Strength"},
            {"Hotbar Blur", "Tint", "Hotbar Tint"},
            {"Hotbar Blur", "Accent Selection", "Accent Selection"},
            {"Inventory Blur", "Blur Contents", "Blur Inventory Items"},
            {"Inventory Blur", "Blur Background", "Blur Behind Inventory"},
            {"Inventory Blur", "Strength", "Inventory Strength"},
            {"Inventory Blur", "Dim", "Inventory Dim"}
    };

    /**
     * Copies each retired blur module's settings into Streamer Mode's settings under their new
     * names. A value already present under a new name wins, so running this on a file that has
     * both never overwrites newer data. The old entries stay in the tree, and the module loop
     * ignores them unless a module still has that name.
     */
    private static void moveOldBlurs(JsonObject root) {
        try {
            JsonObject streamer = null;
            for (String old : OLD_BLUR_MODULES) {
                if (!(root.get(old) instanceof JsonObject entry)) continue;
                // Streamer Mode's objects are created only once an old module is actually found,
                // so a file without old entries is left unchanged.
                if (streamer == null) {
                    streamer = objectIn(objectIn(root, "Streamer Mode"), "settings");
                }
                if (entry.get("settings") instanceof JsonObject settings) {
                    for (String[] move : MOVED_BLUR_SETTINGS) {
                        if (move[0].equals(old) && settings.has(move[1]) && !streamer.has(move[2])) {
                            streamer.add(move[2], settings.get(move[1]));
                        }
                    }
                }
                // An enabled old blur module becomes a Streamer Mode toggle named after it.
                JsonElement enabled = entry.get("enabled");
                // For example, an enabled Hotbar Blur adds "Hotbar Blur": true to Streamer Mode's
                // settings, unless that key already exists.
                if (enabled != null && enabled.isJsonPrimitive() && enabled.getAsBoolean()
                        && !streamer.has(old)) {
                    streamer.addProperty(old, true);
                }
            }
        } catch (RuntimeException e) {
            // A malformed legacy section must not cost every other saved setting.
            Belnovan.LOGGER.warn("Couldn't carry the old blur settings over to Streamer Mode", e);
        }
    }

    /**
     * SPEED used to be absolute — 'Speed: 120' was a swing faster than vanilla.
     * It is now an offset on a neutral 0% that negative values can lower, so an old percentage
     * carries over minus the 100 it used to measure from. A config that already stores the
     * offset form (marked by {@link #FORMAT}) is left untouched.
     */
    static void moveOldSpeeds(JsonObject root) {
        // Version 2 or above means offsets are already stored. A file without the marker goes
        // through the conversion even if it holds no Speed values.
        if (root.get(FORMAT) instanceof JsonPrimitive format
                && format.isNumber() && format.getAsInt() >= FORMAT_VERSION) {
            return;
        }
        try {
            for (String name : COMBAT_SPEED_MODULES) {
                if (!(root.get(name) instanceof JsonObject entry)
                        || !(entry.get("settings") instanceof JsonObject settings)
                        || !(settings.get("Speed") instanceof JsonPrimitive speed)
                        || !speed.isNumber()) {
                    continue;
                }
                // For example, a saved Speed of 120 becomes 20 and 80 becomes -20. The change is
                // made only in the parsed tree and reaches disk on the next save.
                settings.addProperty("Speed", speed.getAsDouble() - 100.0);
            }
        } catch (RuntimeException e) {
            // One malformed record must not cost the rest of the saved settings.
            Belnovan.LOGGER.warn("Couldn't carry the old combat Speed settings over", e);
        }
    }

    /**
     * Returns the existing child object, or attaches a new empty one in place of a missing or
     * non-object value, so writes to the result always land in the tree.
     */
    private static JsonObject objectIn(JsonObject parent, String key) {
        if (parent.get(key) instanceof JsonObject child) return child;
        JsonObject child = new JsonObject();
        parent.add(key, child);
        return child;
    }

    public static void save() {
        JsonObject root = new JsonObject();
        // Stamped so that the next load skips the Speed conversion for the values this save writes
        // as offsets.
        root.addProperty(FORMAT, FORMAT_VERSION);
        for (Module module : ModuleManager.INSTANCE.all()) {
            JsonObject obj = new JsonObject();
            // The root is rebuilt from scratch and every setting is written, defaults included, so
            // old blur-module entries and unknown names from the loaded file are dropped.
            obj.addProperty("enabled", module.isEnabled());
            JsonObject settings = new JsonObject();
            for (Setting<?> setting : module.settings()) {
                settings.add(setting.name(), setting.toJson());
            }
            obj.add("settings", settings);
            root.add(module.name(), obj);
        }

        try {
            Path path = file();
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Belnovan.LOGGER.warn("Failed to save module config", e);
        }
    }
}
