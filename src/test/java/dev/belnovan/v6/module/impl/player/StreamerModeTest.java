/*
 * Toggles Streamer Mode on a started client and compares drawn text with the module off and on. It
 * checks sidebar and chat text, suggestions drawn from plain strings, and the coordinate lines of
 * the F3 debug screen. The module state and the Blur Name setting carry over between tests, so
 * each test sets what it needs first.
 */
package dev.belnovan.v6.module.impl.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belnovan.v6.Game;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.TextSetting;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.Text;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Client;

class StreamerModeTest {
    static Minecraft mc;
    static StreamerMode streamer;

    @BeforeAll
    static void start() {
        mc = Game.start();
        streamer = ModuleManager.INSTANCE.get(StreamerMode.class);
    }

    @Test
    void showsYouForYourNameInTextAlreadyDrawnAndScramblesTheBlurNameInChat() {
        // Off first, so the frame shows the name as vanilla draws it.
        streamer.setEnabled(false);
        Scoreboard scoreboard = mc.level.getScoreboard();
        scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, scoreboard.addObjective(Component.literal("Steve")));
        mc.gui.hud.getChat().addClientSystemMessage(Component.literal("<Steve> hi alice_1"));
        Client.tick(1);
        assertTrue(Client.frame().strings().containsAll(List.of("Steve", "<Steve> hi alice_1")));
        streamer.setEnabled(true);
        Game.<TextSetting>setting(streamer, "Blur Name").set("Alice_1");
        Client.tick(1);
        assertTrue(Client.frame().strings().contains("You"));
        Text line = Client.frame().texts.stream().filter(t -> t.text().endsWith("alice_1")).findFirst().orElseThrow();
        assertEquals("<You> hi alice_1", line.text());
        assertEquals("alice_1", Game.obfuscated(line.sequence()));
    }

    @Test
    void showsYouForYourNameInTextDrawnFromPlainStrings() {
        EditBox input = new EditBox(mc.font, 0, 340);
        input.setValue("/tp st");
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(640, 360);
        streamer.setEnabled(true);
        // A tick lets enabling take effect before the suggestions are drawn.
        Client.tick(1);
        new CommandSuggestions(mc, input).showSuggestions().extractRenderState(g, 0, 0);
        streamer.setEnabled(false);
        new CommandSuggestions(mc, input).showSuggestions().extractRenderState(g, 0, 0);
        // Both draws go into the same g: You from the enabled run, then Steve from the disabled
        // one.
        assertEquals(List.of("You", "Steve"), g.texts.stream().map(Text::text).toList());
    }

    @Test
    void hidesCoordinatesOnTheDebugScreen() {
        streamer.setEnabled(true);
        // F3 opens the debug screen; the tap at the end closes it again, so later tests start
        // without it.
        Client.tap(GLFW.GLFW_KEY_F3);
        Client.tick(1);
        assertTrue(Client.frame().strings().containsAll(List.of("XYZ: Hidden", "Block: Hidden", "Chunk: Hidden")));
        Game.<BoolSetting>setting(streamer, "Hide Coords").set(false);
        Client.tick(1);
        // With Hide Coords off, the real position 0.5, 64, 0.5 shows again.
        assertTrue(Client.frame().strings().contains("XYZ: 0.500 / 64.00000 / 0.500"));
        Client.tap(GLFW.GLFW_KEY_F3);
    }
}
