/*
 * Adds two HUD layers around the vanilla hotbar. One is drawn before the hotbar and paints a glass
 * or blurred backdrop, depending on the style setting. The other is drawn after the hotbar and
 * blurs the hotbar strip on top of the rendered items. Both layers check the enabled flag every
 * frame and return early when the camera entity is not a player, the HUD is hidden, or the player
 * is in spectator mode. The glass style slides a highlight toward the selected slot, timed by the
 * gap between draw calls. A static instance lets other code ask through replacesVanillaHotbar
 * whether the glass style is active.
 */
package dev.belnovan.v6.module.impl.player;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.Animation;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.ModeSetting;
import dev.belnovan.v6.setting.NumberSetting;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

import org.jspecify.annotations.Nullable;

public final class HotbarBlur extends dev.belnovan.v6.module.Module {
    private final BoolSetting blurItems = add(new BoolSetting("Blur Hotbar Items", true));
    private final ModeSetting style = add(new ModeSetting("Hotbar Background", "None", "None", "Glass", "Behind"));
    private final NumberSetting strength = add(new NumberSetting("Hotbar Strength", 10, 2, 40, 1, ""));
    private final NumberSetting tint = add(new NumberSetting("Hotbar Tint", 35, 0, 80, 1, "%"));
    private final BoolSetting accentSelection = add(new BoolSetting("Accent Selection", true));
    /**
     * Fractional slot position of the highlight, moved toward the selected slot on every glass
     * frame.
     */
    private final Animation selection = new Animation(18.0f, 0.0f);
    /**
     * A value of -1 means no frame has been drawn yet, so the first frame gets a delta of 0.
     */
    private long lastFrame = -1;

    /**
     * Set by the constructor so the static replacesVanillaHotbar can read this module's settings;
     * the last module constructed replaces any earlier one.
     */
    private static @Nullable HotbarBlur instance;
    public HotbarBlur() {
        super("Hotbar Blur", "Blurs your hotbar and its items", Category.PLAYER);
        instance = this;
        blurItems.setLabel("Blur Items");
        style.setLabel("Style");
        strength.setLabel("Strength");
        tint.setLabel("Tint");
        accentSelection.setLabel("Accent");
        // The accent only shows under Glass, because the Behind branch of draw returns before the
        // selection highlight is drawn.
        accentSelection.visibleWhen(() -> style.is("Glass"));
        // Attached before the hotbar so the vanilla hotbar draws over this backdrop.
        HudElementRegistry.attachElementBefore(VanillaHudElements.HOTBAR, Belnovan.id("hotbar_glass"),
                (graphics, deltaTracker) -> {
                    if (isEnabled() && !style.is("None")) draw(graphics);
                });
        // Attached after the hotbar so the blur lands on top of the item icons.
        HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR, Belnovan.id("hotbar_item_blur"),
                (graphics, deltaTracker) -> {
                    if (isEnabled() && blurItems.enabled()) blurItems(graphics);
                });
    }

    /**
     * Blurs a 184x23 strip that starts at center-92, one pixel wider on each side than the
     * 182-wide bar. If the offhand holds an item, it also blurs a 29-wide box at the offhand side:
     * it ends at the bar's left edge (center-91) when the offhand arm is left, otherwise it starts
     * at center+91.
     */
    private void blurItems(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        Player player = cameraPlayer(mc);
        if (player == null || mc.gui.hud.isHidden() || mc.gameMode == null
                || mc.gameMode.getPlayerMode() == GameType.SPECTATOR) return;
        int center = g.guiWidth() / 2;
        float y = g.guiHeight() - 23.0f;
        int tintColor = ColorUtil.argb(40, 12, 11, 20);
        // Uses blurContents when no screen is open and plain blur when a screen is shown.
        boolean contentBlur = mc.gui.screen() == null;
        // With a GUI width of 480, center is 240, so the strip spans x 148 to 332 and the 23
        // bottom rows.
        blurRegion(g, contentBlur, center - 92.0f, y, 184.0f, 23.0f, tintColor);
        if (!player.getOffhandItem().isEmpty()) {
            float offhandX = player.getMainArm().getOpposite() == HumanoidArm.LEFT
                    ? center - 91.0f - 29.0f
                    : center + 91.0f;
            blurRegion(g, contentBlur, offhandX, y, 29.0f, 23.0f, tintColor);
        }
    }

    /**
     * Both paths use a corner radius of 4 and the Strength setting; only the Render2D call
     * differs.
     */
    private void blurRegion(GuiGraphicsExtractor g, boolean content,
                            float x, float y, float w, float h, int tintColor) {
        if (content) Render2D.blurContents(g, x, y, w, h, 4.0f, strength.getFloat(), tintColor);
        else Render2D.blur(g, x, y, w, h, 4.0f, strength.getFloat(), tintColor);
    }

    /**
     * True only for an enabled module with the Glass style; None and Behind both return false.
     */
    public static boolean replacesVanillaHotbar() {
        HotbarBlur module = instance;
        return module != null && module.isEnabled() && module.style.is("Glass");
    }

    /**
     * Returns null when spectating a non-player entity, which makes both layers skip drawing.
     */
    private @Nullable Player cameraPlayer(Minecraft mc) {
        return mc.getCameraEntity() instanceof Player player ? player : null;
    }

    private void draw(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        Player player = cameraPlayer(mc);
        if (player == null || mc.gui.hud.isHidden() || mc.gameMode == null
                || mc.gameMode.getPlayerMode() == GameType.SPECTATOR) return;
        long now = System.nanoTime();
        // Delta is in seconds and capped at 0.1, so a long stall cannot jump the animation. For
        // example, a 16.7 ms gap gives 0.0167.
        float delta = lastFrame < 0 ? 0.0f : Math.min(0.1f, (now - lastFrame) / 1_000_000_000.0f);
        lastFrame = now;

        int center = g.guiWidth() / 2;
        float x = center - 91.0f, y = g.guiHeight() - 22.0f;
        // Tint percent becomes alpha: 35% gives round(89.25) = 89.
        int glassTint = ColorUtil.argb(Math.round(tint.getFloat() / 100.0f * 255), 10, 9, 18);
        boolean offhand = !player.getOffhandItem().isEmpty();
        // The 22-wide offhand panel sits 4 pixels from the bar. On the left it spans center-117 to
        // center-95; on the right it starts at center+95.
        float offhandX = player.getMainArm().getOpposite() == HumanoidArm.LEFT
                ? center - 91.0f - 26.0f : center + 91.0f + 4.0f;

        // Behind blurs a slightly larger box (x-1, y-1, 184x23) and returns, so it draws no
        // outline, dividers or highlight.
        if (style.is("Behind")) {
            Render2D.blur(g, x - 1.0f, y - 1.0f, 184.0f, 23.0f, 3.0f, strength.getFloat(), glassTint);
            if (offhand) Render2D.blur(g, offhandX - 1.0f, y - 1.0f, 24.0f, 23.0f, 3.0f,
                    strength.getFloat(), glassTint);
            return;
        }

        // Later draws paint over earlier ones, so the order is shadow, blurred panel, white fade
        // on the top 11 rows, then outline.
        Render2D.shadow(g, x, y + 1.0f, 182.0f, 22.0f, 5.0f, 6.0f, ColorUtil.withAlpha(0x000000, 90));
        Render2D.blur(g, x, y, 182.0f, 22.0f, 5.0f, strength.getFloat(), glassTint);
        Render2D.gradientV(g, x, y, 182.0f, 11.0f, 5.0f, ColorUtil.withAlpha(0xFFFFFF, 22),
                ColorUtil.withAlpha(0xFFFFFF, 0));
        Render2D.outline(g, x, y, 182.0f, 22.0f, 5.0f, 0.75f,
                ColorUtil.withAlpha(0xFFFFFF, 55));
        // Eight dividers between the nine 20-pixel slots; i=1 sits at x+20.5.
        for (int i = 1; i < 9; i++) {
            Render2D.rect(g, x + i * 20.0f + 0.5f, y + 5.0f, 0.75f, 12.0f, 0.3f,
                    ColorUtil.withAlpha(0xFFFFFF, 26));
        }

        int selected = player.getInventory().getSelectedSlot();
        // Jump straight to the slot on large moves (e.g. wrapping from 0 to 8) instead of sliding across
        if (Math.abs(selection.get() - selected) > 4.5f) selection.snap(selected);
        selection.target(selected).update(delta);
        // Slot n starts at x+1+20n. Slot 8 gives x+161, and its 20-wide highlight ends at x+181,
        // inside the 182-wide bar.
        float sx = x + 1.0f + selection.get() * 20.0f;
        // With the accent off, both ends are white, so the glow, fill and outline become flat
        // white at their alphas.
        int accentA = accentSelection.enabled() ? Theme.ACCENT : 0xFFFFFFFF;
        int accentB = accentSelection.enabled() ? Theme.ACCENT_2 : 0xFFFFFFFF;
        Render2D.glowGradientH(g, sx, y + 1.0f, 20.0f, 20.0f, 4.5f, 5.0f,
                ColorUtil.withAlpha(accentA, 90), ColorUtil.withAlpha(accentB, 90));
        Render2D.gradientH(g, sx, y + 1.0f, 20.0f, 20.0f, 4.5f,
                ColorUtil.withAlpha(accentA, 60), ColorUtil.withAlpha(accentB, 40));
        Render2D.outlineGradientH(g, sx, y + 1.0f, 20.0f, 20.0f, 4.5f, 1.0f,
                ColorUtil.withAlpha(accentA, 255), ColorUtil.withAlpha(accentB, 255));

        // The offhand gets the same shadow, blur and outline as the bar, but no dividers or
        // highlight.
        if (offhand) {
            Render2D.shadow(g, offhandX, y + 1.0f, 22.0f, 22.0f, 5.0f, 6.0f,
                    ColorUtil.withAlpha(0x000000, 90));
            Render2D.blur(g, offhandX, y, 22.0f, 22.0f, 5.0f, strength.getFloat(), glassTint);
            Render2D.outline(g, offhandX, y, 22.0f, 22.0f, 5.0f, 0.75f,
                    ColorUtil.withAlpha(0xFFFFFF, 55));
        }
    }
}
