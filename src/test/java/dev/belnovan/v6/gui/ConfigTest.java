/*
 * Writes modules.json and clickgui.json into a temporary game directory before the client starts.
 * The tests then check how loading rounds, clamps and moves the old values. The GUI is opened with
 * right shift, a module is toggled with a click, and the GUI is closed. Both files are deleted
 * beforehand, so their contents after closing show what the close wrote.
 */
package dev.belnovan.v6.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import dev.belnovan.v6.Game;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.client.GuiShaders;
import dev.belnovan.v6.module.impl.client.ModuleSize;
import dev.belnovan.v6.module.impl.combat.Aimbot;
import dev.belnovan.v6.module.impl.player.StreamerMode;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.NumberSetting;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphicsExtractor.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Client;

/** modules.json and clickgui.json: read on start, written on close. */
class ConfigTest {
    /**
     * The directory is static, so both tests see what start loaded.
     */
    @TempDir static Path dir;
    static Path config;

    @BeforeAll
    static void start() throws Exception {
        config = Files.createDirectories(dir.resolve("config/belnovan-v6"));
        // Values are chosen off-grid or out of range on purpose: width 151, scale 10, and an
        // Aimbot Speed and a Hotbar Blur entry in their old forms.
        Files.writeString(config.resolve("modules.json"), """
                {"Module Size": {"settings": {"Panel Width": 151, "Scale": 10, "Keybind": "key.keyboard.k"}},
                 "GUI Shaders": {"enabled": false},
                 "Logo Intro": {"enabled": false},
                 "Aimbot": {"settings": {"Speed": 120}},
                 "Hotbar Blur": {"enabled": true, "settings": {"Strength": 30}}}""");
        Files.writeString(config.resolve("clickgui.json"), """
                {"panels": {"COMBAT": {"x": 40, "y": 120, "custom": true},
                            "MOVEMENT": {"x": 0, "y": 0, "expanded": false}}}""");
        // The client reads both files from this directory as it starts.
        Game.start(dir);
    }

    @Test
    void savedStateIsReadOnStartAndWrittenOnClose() throws Exception {
        assertEquals(152f, ModuleSize.panelWidth()); // snapped to its step of 2
        assertEquals(0.5f, ModuleSize.scale()); // clamped to its 50% least
        // The saved key name maps back to the K key code.
        assertEquals(InputConstants.codeOf("K"), ModuleManager.INSTANCE.get(ModuleSize.class).keybind().key());
        assertFalse(GuiShaders.on());

        // Right shift opens the click GUI, and 20 ticks let it finish appearing.
        Client.tap(InputConstants.KEY_RSHIFT);
        Client.tick(20);
        Text combat = Client.frame().texts.stream().filter(t -> t.text().equals("Combat")).findFirst().orElseThrow();
        // The header's name sits 27 px right of the panel's saved place and 8.5 px down
        assertEquals(40 + 27, combat.x() / combat.scale(), 0.01);
        assertEquals(120 + 8.5, combat.y() / combat.scale(), 0.01);
        assertFalse(GuiConfig.panel(Category.MOVEMENT).expanded);

        Text logoIntro = Client.frame().texts.stream().filter(t -> t.text().equals("Logo Intro")).findFirst().orElseThrow();
        // The point one right and two down from the label's origin lies inside it.
        Client.moveMouse(logoIntro.x() + 1, logoIntro.y() + 2);
        // A left click toggles Logo Intro from its saved false to on.
        Client.click(0);
        Files.delete(config.resolve("modules.json"));
        Files.delete(config.resolve("clickgui.json"));
        // The second tap closes the GUI, which writes both files.
        Client.tap(InputConstants.KEY_RSHIFT);

        JsonObject modules = read("modules.json");
        // Files written on close carry _format 2.
        assertEquals(2, modules.get("_format").getAsInt());
        assertTrue(modules.getAsJsonObject("Logo Intro").get("enabled").getAsBoolean());
        JsonObject size = modules.getAsJsonObject("Module Size").getAsJsonObject("settings");
        // The snapped 152 is saved, not the 151 that was read.
        assertEquals(152, size.get("Panel Width").getAsDouble());
        assertEquals("key.keyboard.k", size.get("Keybind").getAsString());
        JsonObject panels = read("clickgui.json").getAsJsonObject("panels");
        assertEquals(40, panels.getAsJsonObject("COMBAT").get("x").getAsFloat());
        // Flags read from clickgui.json, such as custom and expanded, are written back as they
        // were.
        assertTrue(panels.getAsJsonObject("COMBAT").get("custom").getAsBoolean());
        assertFalse(panels.getAsJsonObject("MOVEMENT").get("expanded").getAsBoolean());
    }

    @Test
    void oldFormatsAreMovedOnLoad() {
        // An old absolute Speed becomes an offset, and an old blur module a Streamer Mode toggle
        assertEquals(20, Game.<NumberSetting>setting(ModuleManager.INSTANCE.get(Aimbot.class), "Speed").getDouble());
        StreamerMode streamer = ModuleManager.INSTANCE.get(StreamerMode.class);
        assertTrue(Game.<BoolSetting>setting(streamer, "Hotbar Blur").enabled());
        // The Hotbar Blur entry's enabled flag and Strength 30 now live on Streamer Mode as Hotbar
        // Blur and Hotbar Strength.
        assertEquals(30, Game.<NumberSetting>setting(streamer, "Hotbar Strength").getDouble());
    }

    /**
     * Throws if the file is missing or does not hold a JSON object.
     */
    private static JsonObject read(String file) throws Exception {
        return JsonParser.parseString(Files.readString(config.resolve(file))).getAsJsonObject();
    }
}
