/*
 * Keeps one mutable PanelState per category in memory and reads and writes them as pretty-printed
 * JSON in the config folder. panel hands out the shared instance, creating a default one on first
 * request, so callers edit the same object that save later writes. load only overwrites panels
 * whose saved position is finite, and it marks them placed; save writes only panels that are
 * placed.
 */
package dev.belnovan.v6.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.module.Category;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/** Persists the click GUI's layout — panel positions and collapsed state. */
public final class GuiConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<Category, PanelState> PANELS = new EnumMap<>(Category.class);

    /** The little bit of a panel the layout needs to remember. */
    public static final class PanelState {
        public float x, y;
        public boolean expanded = true;
        /**
         * Only panels with placed set are written by save, so a panel that was never positioned
         * leaves no entry in the file.
         */
        public boolean placed, custom;
    }

    private GuiConfig() {}

    public static PanelState panel(Category category) {
        return PANELS.computeIfAbsent(category, c -> new PanelState());
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(Belnovan.MOD_ID + "-v6").resolve("clickgui.json");
    }

    public static void load() {
        Path path = file();
        // With no file yet, every panel keeps its defaults and nothing is logged.
        if (!Files.isRegularFile(path)) return;
        JsonObject panels;
        try {
            JsonObject root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            // A missing or non-object "panels" entry is read as empty, so every panel keeps its
            // defaults.
            panels = root.get("panels") instanceof JsonObject object ? object : new JsonObject();
        } catch (Exception e) {
            // A malformed layout must never keep the GUI from opening.
            Belnovan.LOGGER.warn("Failed to read click GUI config, using defaults", e);
            return;
        }
        for (Category category : Category.values()) {
            if (!(panels.get(category.name()) instanceof JsonObject object)) continue;
            // Validate the position before touching the panel so a bad entry isn't half-applied.
            try {
                // A missing x or y makes get return null, and the exception that follows sends
                // this panel to the catch below, leaving it untouched.
                float x = object.get("x").getAsFloat();
                float y = object.get("y").getAsFloat();
                if (!Float.isFinite(x) || !Float.isFinite(y)) continue;
                PanelState state = panel(category);
                state.x = x;
                state.y = y;
                // expanded defaults to true unless a real boolean false is stored; custom defaults
                // to false unless a real boolean true is stored.
                state.expanded = !(object.get("expanded") instanceof JsonPrimitive p)
                        || !p.isBoolean() || p.getAsBoolean();
                state.custom = object.get("custom") instanceof JsonPrimitive p && p.isBoolean() && p.getAsBoolean();
                state.placed = true;
            } catch (RuntimeException e) {
                Belnovan.LOGGER.warn("Ignoring the saved place of the {} panel", category.displayName(), e);
            }
        }
    }

    public static void save() {
        JsonObject panels = new JsonObject();
        // An EnumMap iterates in the order the categories are declared, so the key order in the
        // file is stable from one save to the next.
        for (Map.Entry<Category, PanelState> entry : PANELS.entrySet()) {
            PanelState state = entry.getValue();
            if (!state.placed) continue;
            JsonObject object = new JsonObject();
            object.addProperty("x", state.x);
            object.addProperty("y", state.y);
            object.addProperty("expanded", state.expanded);
            object.addProperty("custom", state.custom);
            panels.add(entry.getKey().name(), object);
        }

        JsonObject root = new JsonObject();
        root.add("panels", panels);
        try {
            Path path = file();
            Files.createDirectories(path.getParent());
            // The whole file is rewritten in place; any I/O failure is only logged, so save never
            // throws to its caller.
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Belnovan.LOGGER.warn("Failed to save click GUI config", e);
        }
    }
}
