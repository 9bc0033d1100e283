/*
 * Plays one game whose state carries from test to test, so the order annotations matter. The click
 * GUI opened in test 3 stays open for the tests after it, and GUI Shaders and Colors are left as
 * tests 4 and 5 set them. `start` stages an update on disk before the game starts, so the first
 * test can check what the updater made of it. Most helpers read the last drawn frame. `click` then
 * draws a new frame, so after each click the lookups see the result.
 */
package dev.belnovan.v6;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;

import dev.belnovan.v6.gui.BlockPickerScreen;
import dev.belnovan.v6.gui.ClickGuiScreen;
import dev.belnovan.v6.gui.component.setting.KeybindComponent;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.client.Colors;
import dev.belnovan.v6.module.impl.client.GuiShaders;
import dev.belnovan.v6.module.impl.client.LogoIntro;
import dev.belnovan.v6.module.impl.client.ModuleSize;
import dev.belnovan.v6.render.BackdropRenderState;
import dev.belnovan.v6.render.FxRenderState;
import dev.belnovan.v6.setting.BlockListSetting;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.ColorSetting;
import dev.belnovan.v6.setting.KeybindSetting;
import dev.belnovan.v6.setting.Setting;
import dev.belnovan.v6.update.BelnovanUpdater;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Text;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Client;

/** The start, the click GUI and the client modules, in one game played in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest {
    @TempDir static Path dir;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        // An update staged by an earlier session, and the helper jar of the last swap
        Path update = Files.createDirectories(dir.resolve("belnovan-v6/update"));
        byte[] jar = {1, 2, 3};
        Files.write(update.resolve("belnovan-v6-6.0.1.jar"), jar);
        // The hash is taken over the same three bytes as the jar, so pending.json agrees with the
        // staged file.
        String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(jar));
        Files.writeString(update.resolve("pending.json"),
                "{\"version\":\"6.0.1\",\"file\":\"belnovan-v6-6.0.1.jar\",\"sha256\":\"" + sha + "\"}");
        Files.write(update.resolve("updater.jar"), jar);
        mc = Game.start(dir);
    }

    @Test @Order(1)
    void startRegistersModulesHudElementsAndUpdater() {
        assertEquals(List.of("Module Size", "GUI Shaders", "Logo Intro", "Colors"),
                ModuleManager.INSTANCE.byCategory(Category.CLIENT).stream().map(Module::name).toList());
        List<Identifier> hud = HudElementRegistry.order();
        int chat = hud.indexOf(VanillaHudElements.CHAT);
        // Notifications and discovery cards must sit immediately before the chat element, in that
        // order.
        assertEquals(List.of(Belnovan.id("notifications"), Belnovan.id("discovery_cards")), hud.subList(chat - 2, chat));
        // The updater keeps the intact staged update and drops the old helper jar
        assertEquals(BelnovanUpdater.State.READY, BelnovanUpdater.state());
        assertFalse(Files.exists(dir.resolve("belnovan-v6/update/updater.jar")));
    }

    @Test @Order(2)
    void logoIntroPlaysOnceWhenEveryTimeIsOff() {
        // With Every Time off, the first opening shows the intro and a second opening does not.
        BoolSetting everyTime = setting(LogoIntro.class, "Every Time");
        everyTime.set(false);
        Client.tap(InputConstants.KEY_RSHIFT);
        Client.tick(6);
        // The intro's title is drawn at 2.4 times the GUI's scale
        assertTrue(Client.frame().texts.stream().anyMatch(t -> t.scale() > 1.5f));
        close();
        Client.tap(InputConstants.KEY_RSHIFT);
        Client.tick(6);
        assertFalse(Client.frame().texts.stream().anyMatch(t -> t.scale() > 1.5f));
        close();
    }

    @Test @Order(3)
    void rightShiftOpensTheClickGuiWithItsPanels() {
        Client.tap(InputConstants.KEY_RSHIFT);
        // Twenty ticks are given for the screen to open before its frame is read.
        Client.tick(20);
        assertInstanceOf(ClickGuiScreen.class, mc.gui.screen());
        assertTrue(Client.frame().strings().containsAll(List.of("Combat", "Movement", "Render", "Player", "World",
                "Client", "Module Size", "GUI Shaders", "Logo Intro", "Colors")), Client.frame().strings()::toString);
        // Each panel's frosted glass
        assertEquals(6, fx().stream().filter(f -> f.mode() == 5).count());
    }

    @Test @Order(4)
    void clickingGuiShadersTogglesItsEffects() {
        // Left-clicking the module name toggles it; off means no effects, no aurora and a mouse
        // position of -1.
        click("GUI Shaders", 0);
        assertFalse(GuiShaders.on());
        assertTrue(fx().isEmpty());
        assertEquals(0f, backdrop().aurora());
        assertEquals(-1f, backdrop().mouseX());
        click("GUI Shaders", 0);
        assertTrue(GuiShaders.on());
        assertEquals(1f, backdrop().aurora());
        assertFalse(fx().isEmpty());
    }

    @Test @Order(5)
    void colorsRecoloursTheTheme() {
        ColorSetting panel = setting(Colors.class, "Panel");
        panel.set(0xFF336699);
        Client.tick(1);
        // Each channel of the expected tint is about 0.35 of the panel colour (0x33 to 0x12, 0x66
        // to 0x24, 0x99 to 0x36), with alpha 0x96.
        assertEquals(0x96122436, backdrop().tint());
        click("Colors", 0);
        // With Colors toggled, the tint no longer follows the panel colour set above.
        assertEquals(0x9608060F, backdrop().tint());
    }

    @Test @Order(6)
    void sliderDragSetsPanelWidthAndModuleSizeResizesThePanels() {
        // A right click opens the module's settings, so after 8 ticks the Panel Width slider and
        // its value 118 are drawn.
        click("Module Size", 1);
        Client.tick(8);
        Text label = text("Panel Width");
        Text value = text("118");
        // The track runs from the label's start to the value's end
        float start = label.x();
        float end = value.x() + mc.font.width("118") * value.scale();
        Client.moveMouse(start, label.y() + 2);
        Client.mouseDown(0);
        // Dragging to 40% of the track's length sets the slider to 40% of its range.
        Client.moveMouse(start + 0.4f * (end - start), label.y() + 2);
        Client.mouseUp(0);
        assertEquals(134f, ModuleSize.panelWidth()); // 90 + 0.4 * 110
        Client.tick(1);
        Text combat = text("Combat");
        // Neighbouring panels sit 144 GUI units apart, which is the new width 134 plus a 10 unit
        // gap.
        assertEquals(134 + 10, (text("Movement").x() - combat.x()) / combat.scale(), 0.01);
    }

    @Test @Order(7)
    void blockPickerAddsABlockToABlockList() {
        // No module in the build has a block list yet: opened as BlockListComponent does
        BlockListSetting blocks = new BlockListSetting("Blocks");
        // The current click GUI is passed as the parent, which is where Done must return.
        mc.gui.setScreen(new BlockPickerScreen(mc.gui.screen(), blocks));
        // Typing "diamond" narrows the list so that Diamond Ore is drawn and can be clicked.
        Client.type("diamond");
        Client.tick(8);
        click("Diamond Ore", 0);
        assertTrue(blocks.contains(Blocks.DIAMOND_ORE));
        assertEquals(1, blocks.get().size());
        assertTrue(Client.frame().strings().contains("1 selected"));
        click("Done", 0);
        assertInstanceOf(ClickGuiScreen.class, mc.gui.screen());
    }

    @Test @Order(8)
    void aSecondClickOnAListeningKeybindRowStopsItListening() {
        KeybindSetting bind = setting(ModuleSize.class, "Keybind");
        int before = bind.key();
        click("Keybind", 0);
        assertTrue(KeybindComponent.isAnyListening());
        // While the row is listening its label reads "Press a key", so this second click lands on
        // the same row.
        click("Press a key", 0);
        assertFalse(KeybindComponent.isAnyListening());
        Client.tap(GLFW.GLFW_KEY_B);
        // A key tapped after listening was stopped must leave the binding unchanged.
        assertEquals(before, bind.key());
        click("Keybind", 0);
        Client.tap(GLFW.GLFW_KEY_B);
        assertEquals(GLFW.GLFW_KEY_B, bind.key());
    }

    private static void close() {
        Client.tap(InputConstants.KEY_RSHIFT);
        Client.tick(6);
        assertNull(mc.gui.screen());
    }

    /** Clicks a text the last frame drew, then draws a frame. */
    private static void click(String shown, int button) {
        Text at = text(shown);
        // The offset of 1 and 2 puts the cursor inside the text's first glyph rather than on its
        // corner.
        Client.moveMouse(at.x() + 1, at.y() + 2);
        Client.click(button);
        Client.tick(1);
    }

    private static Text text(String shown) {
        // A missing text fails the test and lists every string the frame drew.
        return Client.frame().texts.stream().filter(t -> t.text().equals(shown)).findFirst()
                .orElseThrow(() -> new AssertionError(shown + " not in " + Client.frame().strings()));
    }

    private static List<FxRenderState> fx() {
        return Client.frame().guiRenderState.elements.stream()
                .filter(FxRenderState.class::isInstance).map(FxRenderState.class::cast).toList();
    }

    private static BackdropRenderState backdrop() {
        return Client.frame().guiRenderState.elements.stream().filter(BackdropRenderState.class::isInstance)
                .map(BackdropRenderState.class::cast).findFirst().orElseThrow();
    }

    @SuppressWarnings("unchecked")
    private static <S extends Setting<?>> S setting(Class<? extends Module> module, String name) {
        // The cast is unchecked, so a wrong type for `S` only fails where the caller uses the
        // result.
        return (S) ModuleManager.INSTANCE.get(module).settings().stream()
                .filter(s -> s.name().equals(name)).findFirst().orElseThrow();
    }
}
