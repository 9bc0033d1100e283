/*
 * Renders a block-list setting as one 17-pixel button row, and a left click swaps the current
 * screen for a BlockPickerScreen that gets the current screen and the setting. Each frame the
 * setting's collection is read twice: its size fills the count badge, and its first four elements
 * become coloured dots drawn right to left, ending just left of the badge. Base-class hover
 * progress fades the fill, outline, icon and label toward accent colours. The alpha a scales every
 * colour.
 */
package dev.belnovan.v6.gui.component.setting;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.BlockPickerScreen;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.setting.BlockListSetting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * The block-list setting row — a single compact button that opens the
 * {@link BlockPickerScreen} where the actual block picking happens.
 *
 * <p>The row itself only shows the setting's label, a count badge, and a tiny
 * tinted dot for each of the first few selected blocks.
 */
public final class BlockListComponent extends SettingComponent<BlockListSetting> {

    private static final Identifier SEARCH = Belnovan.id("textures/gui/icon/search.png");

    public BlockListComponent(BlockListSetting setting) {
        super(setting);
    }

    @Override
    public float height() {
        return 17f;
    }

    @Override
    protected void renderWidget(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY, float delta, float a) {
        float h = hover.get();

        // The button is inset 3 on each side and 1.5 from the top, so bh is 17 - 3 = 14.
        float bx = x + 3f, bw = width - 6f, bh = height() - 3f, by = y + 1.5f;
        Render2D.rect(g, bx, by, bw, bh, 4f,
                ColorUtil.withAlpha(0xFFFFFF, Math.round((10f + 14f * h) * a)));
        Render2D.outlineGradientH(g, bx, by, bw, bh, 4f, 0.75f,
                ColorUtil.withAlpha(Theme.ACCENT, Math.round((60f + 120f * h) * a)),
                ColorUtil.withAlpha(Theme.ACCENT_2, Math.round((60f + 120f * h) * a)));

        Render2D.icon(g, SEARCH, bx + 4f, by + (bh - 7f) / 2f, 7f,
                ColorUtil.multiplyAlpha(ColorUtil.lerp(Theme.TEXT_DIM, Theme.ACCENT, h), a));
        Render2D.text(g, font, setting.label(), bx + 14f, by + (bh - 8f) / 2f,
                ColorUtil.multiplyAlpha(ColorUtil.lerp(Theme.TEXT_DIM, Theme.TEXT, h), a));

        // Right side: a few tinted dots for included blocks, then the count badge.
        String count = String.valueOf(setting.get().size());
        // The badge is at least 11 wide. For example, if font.width returns 18 for the count, the
        // badge is 24 wide and its left edge cx sits 3 pixels plus 24 in from the button's right
        // edge.
        float cw = Math.max(11f, font.width(count) + 6f);
        float cx = bx + bw - cw - 3f;
        float cy = by + (bh - 9f) / 2f;
        int shown = 0;
        // Dots start 5 left of the badge and step 4.5 leftward, so the fourth sits at cx - 18.5.
        // The dark 3.2-radius circle under each 2.5-radius coloured one acts as a border.
        float dotX = cx - 5f;
        for (Block block : setting.get()) {
            if (shown >= 4) break;
            int c = setting.color(block);
            Render2D.circle(g, dotX, by + bh / 2f, 3.2f, ColorUtil.withAlpha(0x0E0D16, Math.round(255f * a)));
            Render2D.circle(g, dotX, by + bh / 2f, 2.5f, ColorUtil.multiplyAlpha(ColorUtil.withAlpha(c, 255), a));
            dotX -= 4.5f;
            shown++;
        }

        Render2D.gradientH(g, cx, cy, cw, 9f, 4.5f, ColorUtil.multiplyAlpha(Theme.ACCENT, a), ColorUtil.multiplyAlpha(Theme.ACCENT_2, a));
        Render2D.centeredText(g, font, count, cx + cw / 2f + 0.5f, cy + 1f, ColorUtil.multiplyAlpha(0xFFFFFFFF, a));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0 && isInside(mx, my, height())) {
            Minecraft minecraft = Minecraft.getInstance();
            // The click is reported as consumed so no other row handles it.
            minecraft.gui.setScreen(new BlockPickerScreen(minecraft.gui.screen(), setting));
            return true;
        }
        return false;
    }
}
