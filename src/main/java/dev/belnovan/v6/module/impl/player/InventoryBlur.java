/*
 * Holds the settings for blurring an inventory screen's backdrop and its item area. Callers reach
 * the module through the static active(), which returns null unless the module is enabled.
 * drawBackground blurs the full given size without checking the behind toggle, so callers consult
 * blursBackground first. drawContents checks its own toggle.
 */
package dev.belnovan.v6.module.impl.player;

import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.NumberSetting;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.jspecify.annotations.Nullable;

public final class InventoryBlur extends dev.belnovan.v6.module.Module {
    private final BoolSetting blurContents = add(new BoolSetting("Blur Inventory Items", true));
    private final BoolSetting blurBackground = add(new BoolSetting("Blur Behind Inventory", false));
    private final NumberSetting strength = add(new NumberSetting("Inventory Strength", 12, 2, 40, 1, ""));
    private final NumberSetting dim = add(new NumberSetting("Inventory Dim", 25, 0, 80, 1, "%"));

    private static @Nullable InventoryBlur instance;

    public InventoryBlur() {
        super("Inventory Blur", "Blurs your inventory and its items", Category.PLAYER);
        instance = this;
        blurContents.setLabel("Blur Items");
        blurBackground.setLabel("Blur Behind");
        strength.setLabel("Strength");
        dim.setLabel("Dim");
        // Dim only feeds drawBackground's tint, so it is shown only while background blur is on.
        dim.visibleWhen(blurBackground::enabled);
    }

    /**
     * Null when no module has been constructed or it is disabled, so callers need a single null
     * check.
     */
    public static @Nullable InventoryBlur active() {
        InventoryBlur module = instance;
        return module != null && module.isEnabled() ? module : null;
    }

    public boolean blursBackground() {
        return blurBackground.enabled();
    }

    public void drawBackground(GuiGraphicsExtractor g, int width, int height) {
        // Dim percent becomes alpha: 25% gives round(63.75) = 64, and 0% gives a fully transparent
        // tint.
        int tint = ColorUtil.argb(Math.round(dim.getFloat() / 100.0f * 255), 8, 7, 14);
        // Covers the whole screen from the origin with square corners (radius 0).
        Render2D.blur(g, 0.0f, 0.0f, width, height, 0.0f, strength.getFloat(), tint);
    }

    /**
     * Uses a fixed tint of alpha 40 and radius 4, independent of the Dim setting.
     */
    public void drawContents(GuiGraphicsExtractor g, int x, int y, int width, int height) {
        if (blurContents.enabled())
            Render2D.blurContents(g, x, y, width, height, 4.0f, strength.getFloat(),
                    ColorUtil.argb(40, 12, 11, 20));
    }
}
