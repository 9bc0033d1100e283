/*
 * Sets up a sidebar with three scored rows, turns on Hotbar Blur and enables Streamer Mode once
 * for the class. It then reads back the blur panels from the frame's render state as position,
 * size and tint strings. One test also follows the device's render passes, to show that each
 * panel's texture is written before anything samples it.
 */
package dev.belnovan.v6.module.impl.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belnovan.v6.Game;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.render.BlurPanelRenderState;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.ModeSetting;

import java.util.List;

import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Client;

/** Streamer Mode's sidebar, hotbar and inventory blurs, and the captures their panels sample. */
class StreamerBlursTest {
    static Minecraft mc;
    static StreamerMode streamer;

    @BeforeAll
    static void start() {
        mc = Game.start();
        Scoreboard scoreboard = mc.level.getScoreboard();
        Objective stats = scoreboard.addObjective(Component.literal("Stats"));
        scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, stats);
        // Scores 12, 11 and 10 order the rows from the top as Steve, Money: 500, Kills.
        scoreboard.setScore("Steve", stats, 12);
        scoreboard.setScore("Money: 500", stats, 11);
        scoreboard.setScore("Kills", stats, 10);
        streamer = ModuleManager.INSTANCE.get(StreamerMode.class);
        // Hotbar Blur is turned on before the module is enabled, so the first frame already has
        // it.
        Game.<BoolSetting>setting(streamer, "Hotbar Blur").set(true);
        streamer.setEnabled(true);
    }

    /** Each panel as x,y,w,h tint, in drawing order. */
    private static List<String> panels(GuiGraphicsExtractor frame, float minX) {
        // Only panels at or right of minX are kept; 540 isolates the sidebar on the 640-wide
        // screen.
        return frame.guiRenderState.elements.stream().filter(e -> e instanceof BlurPanelRenderState p && p.x() >= minX)
                .map(e -> (BlurPanelRenderState) e)
                .map(p -> p.x() + "," + p.y() + "," + p.width() + "," + p.height() + " " + Integer.toHexString(p.tint())).toList();
    }

    @Test
    void glassesTheSidebarAndHidesYourNameAndMoneyRows() {
        Client.tick(1);
        // The first panel covers the whole sidebar. The next two are 9 high and 9 apart, at 161.5
        // and 170.5, covering the Steve and Money rows; the Kills row gets none.
        assertEquals(List.of("551.0,152.0,88.0,37.0 4d0a0912", "552.0,161.5,86.0,9.0 9614121e", "552.0,170.5,86.0,9.0 9614121e"),
                panels(Client.frame(), 540));
        // The Money text is still drawn at y 171, under its panel, so the row is covered rather
        // than removed.
        assertTrue(Client.frame().texts.stream().anyMatch(t -> t.text().equals("Money: 500") && t.y() == 171));
    }

    @Test
    void glassReplacesTheVanillaHotbarSprites() {
        Game.<ModeSetting>setting(streamer, "Hotbar Background").set("Glass");
        Client.tick(1);
        // 229 = (640 - 182) / 2 and 338 = 360 - 22, the bar's centred bottom spot.
        assertTrue(panels(Client.frame(), 0).contains("229.0,338.0,182.0,22.0 590a0912"));
        assertTrue(Client.frame().sprites.stream().noneMatch(s -> s.id().getPath().startsWith("hud/hotbar")));
        Game.<ModeSetting>setting(streamer, "Hotbar Background").set("Behind");
        Client.tick(1);
        // Behind keeps the vanilla hotbar sprites, and two of them are drawn.
        assertEquals(2, Client.frame().sprites.stream().filter(s -> s.id().getPath().startsWith("hud/hotbar")).count());
    }

    @Test
    void blursAnOpenInventoryAndWhatIsBehindIt() {
        Game.<BoolSetting>setting(streamer, "Inventory Blur").set(true);
        Game.<BoolSetting>setting(streamer, "Blur Behind Inventory").set(true);
        mc.gui.setScreen(new InventoryScreen(mc.player));
        Client.tick(1);
        List<String> panels = panels(Client.frame(), 0);
        // The screen is closed before asserting, so a failure leaves no open inventory for the
        // next test.
        mc.gui.setScreen(null);
        // One panel covers the whole 640 x 360 screen behind the inventory. The other matches the
        // 176 x 166 inventory, centred at (640-176)/2 = 232 and (360-166)/2 = 97.
        assertTrue(panels.containsAll(List.of("0.0,0.0,640.0,360.0 4008070e", "232.0,97.0,176.0,166.0 280c0b14")));
    }

    @Test
    void panelsSampleACaptureMadeBeforeTheyAreDrawn() {
        // The device's pass list grows every frame; from marks where this frame's passes begin.
        List<RenderPass> passes = RenderSystem.getDevice().passes;
        // A second frame checks that the order still holds when the textures already exist from
        // the frame before.
        for (int frame = 0; frame < 2; frame++) {
            int from = passes.size();
            Client.tick(1);
            List<RenderPass> drawn = passes.subList(from, passes.size());
            List<BlurPanelRenderState> blurs = Client.frame().guiRenderState.elements.stream()
                    .filter(e -> e instanceof BlurPanelRenderState).map(e -> (BlurPanelRenderState) e).toList();
            // At least one panel samples a texture whose label contains content.
            assertTrue(blurs.stream().anyMatch(p -> p.textureSetup().texture().texture.label.contains("content")));
            for (BlurPanelRenderState panel : blurs) {
                GpuTextureView view = panel.textureSetup().texture();
                // The first pass writing the view must come before the first pass sampling it. A
                // view never sampled gives -1, which fails the check.
                int written = indexOf(drawn, p -> p.target == view);
                int sampled = indexOf(drawn, p -> p.textures.contains(view));
                assertTrue(written >= 0 && written < sampled, view.texture.label);
            }
        }
    }

    /**
     * Gives the index of the first matching pass, or -1 when none matches.
     */
    private static int indexOf(List<RenderPass> passes, java.util.function.Predicate<RenderPass> test) {
        for (int i = 0; i < passes.size(); i++) if (test.test(passes.get(i))) return i;
        return -1;
    }
}
