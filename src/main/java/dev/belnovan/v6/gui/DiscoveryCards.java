/*
 * Keeps a short, newest-first list of item cards and draws them in the top right of the HUD every
 * frame. show trims a card's rows and wraps its detail text once, when the card is created, so
 * render only handles layout and animation. Cards expire by wall-clock age from Util.getMillis,
 * not by frame count. render stacks the cards downward, and draw paints one card's glass layers,
 * rows, detail lines and shrinking life bar. The list is plain static state with no locking,
 * shared by show, clear, titles and render.
 */
package dev.belnovan.v6.gui;

import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.gui.util.Easing;
import dev.belnovan.v6.render.Render2D;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;

/**
 * Glass acquisition cards that slide in at the top right of the HUD, listing items with their
 * counts and a short detail line, then fade out after their lifetime.
 */
public final class DiscoveryCards {
    private static final long FADE_IN = 260L;
    private static final long FADE_OUT = 420L;
    /**
     * Cards beyond this count are dropped at once in show; they are not faded out.
     */
    private static final int MAX_CARDS = 3;
    private static final float WIDTH = 176f;
    private static final float ROW = 13f;
    private static final int MAX_DETAIL_LINES = 4;

    /**
     * color is forced fully opaque wherever it is drawn, so its alpha byte is ignored.
     */
    public record Row(ItemStack icon, String label, int count, int color) {}
    private record Card(String title, String subtitle, ItemStack icon, int accent, int tint,
                        List<Row> rows, List<String> details, long created, long lifetime) {}

    private static final List<Card> CARDS = new ArrayList<>();

    private DiscoveryCards() {}

    public static void show(String title, String subtitle, ItemStack icon, int accent, int tint,
                            List<Row> rows, String details, long lifetime) {
        // New cards go to the front, so the newest is on top. The accent is made opaque, only the
        // first six rows are kept, and lifetime is at least 680 ms, which covers the 260 ms
        // fade-in plus the 420 ms fade-out.
        CARDS.add(0, new Card(title, subtitle, icon, accent | 255 << 24, tint,
                List.copyOf(rows.subList(0, Math.min(6, rows.size()))),
                wrap(Minecraft.getInstance().font, details), Util.getMillis(),
                Math.max(680L, lifetime)));
        while (CARDS.size() > MAX_CARDS) CARDS.remove(CARDS.size() - 1);
    }

    public static void clear() { CARDS.clear(); }
    /**
     * Returns one text summary per card, newest first, joining the detail lines back together with
     * the same separator that wrap splits on.
     */
    public static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Card card : CARDS) {
            titles.add(card.title + " | " + card.subtitle + " | " + String.join(" · ", card.details)
                    + " | " + card.rows.size() + " rows");
        }
        return titles;
    }

    public static void render(GuiGraphicsExtractor g) {
        if (CARDS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        long now = Util.getMillis();
        // Expired cards are pruned only here, so they stay in the list, and in titles(), until a
        // frame is drawn.
        CARDS.removeIf(card -> now - card.created > card.lifetime);
        // The stack starts at 54 instead of 8 while the local player has any active effects, which
        // moves every card down by 46 pixels.
        float y = mc.player == null || mc.player.getActiveEffects().isEmpty() ? 8f : 54f;

        for (Card card : CARDS) {
            long age = now - card.created;
            // outBack eases the slide. At age 130 its input is 0.5, and the offset (1 - in) * 192
            // starts the card 192 pixels to the right and brings it to its resting place.
            float in = Easing.outBack(Math.min(1f, age / (float) FADE_IN));
            float out = age > card.lifetime - FADE_OUT
                    ? 1f - (age - (card.lifetime - FADE_OUT)) / (float) FADE_OUT : 1f;
            // Alpha is the smaller of the linear fade-in and the fade-out ramp, clamped to 0..1.
            // With a lifetime of 2000, at age 1790, out = 1 - (1790 - 1580) / 420 = 0.5.
            float alpha = Math.max(0f, Math.min(1f, Math.min(age / (float) FADE_IN, out)));
            // Height is 31 for the header, 13 per row, 2 plus 10 per detail line when there are
            // any, and 6 of padding; two rows and one detail line give 31 + 26 + 12 + 6 = 75.
            float h = 31f + card.rows.size() * ROW
                    + (card.details.isEmpty() ? 0f : 2f + card.details.size() * 10f) + 6f;
            float x = g.guiWidth() - 8f - WIDTH + (1f - in) * 192f;
            draw(g, font, card, x, y, h, alpha, age);
            y += h + 6f;
        }
    }

    private static void draw(GuiGraphicsExtractor g, Font font, Card card, float x, float y,
                             float h, float alpha, long age) {
        int accent = card.accent;
        float r = 7f;
        Render2D.shadow(g, x, y + 3f, WIDTH, h, r, 12f, ColorUtil.multiplyAlpha(Theme.SHADOW, alpha));
        Render2D.blur(g, x, y, WIDTH, h, r, 10f * alpha,
                ColorUtil.multiplyAlpha(card.tint, alpha));
        Render2D.gradientV(g, x, y, WIDTH, h, r,
                ColorUtil.withAlpha(Theme.PANEL_TOP, Math.round(150 * alpha)),
                ColorUtil.withAlpha(Theme.PANEL_BOTTOM, Math.round(190 * alpha)));
        Render2D.glowGradientH(g, x, y, WIDTH, h, r, 6f,
                ColorUtil.withAlpha(accent, Math.round(50 * alpha)),
                ColorUtil.withAlpha(accent, Math.round(18 * alpha)));
        Render2D.outlineGradientH(g, x, y, WIDTH, h, r, 1f,
                ColorUtil.withAlpha(accent, Math.round(220 * alpha)),
                ColorUtil.withAlpha(ColorUtil.lerp(accent, Theme.ACCENT_2, 0.4f), Math.round(110 * alpha)));
        Render2D.gradientV(g, x + 4, y + 7, 2, 17, 1,
                ColorUtil.withAlpha(accent, Math.round(255 * alpha)),
                ColorUtil.withAlpha(accent, Math.round(90 * alpha)));

        // Item icons are drawn here without any alpha, so they appear and disappear in a single
        // step once alpha passes 0.55 instead of fading.
        boolean icons = alpha > 0.55f;
        if (icons) g.item(card.icon, Math.round(x + 10), Math.round(y + 7));
        Render2D.gradientText(g, font, card.title, x + 31, y + 7,
                ColorUtil.multiplyAlpha(accent, alpha),
                ColorUtil.multiplyAlpha(ColorUtil.lerp(accent, -1, 0.5f), alpha),
                (age % 4000L) / -4000f, true, 1f);
        Render2D.text(g, font, card.subtitle, x + 31, y + 17,
                ColorUtil.multiplyAlpha(Theme.TEXT_DIM, alpha));
        Render2D.rect(g, x + 8, y + 28, WIDTH - 16, 0.75f, 0,
                ColorUtil.withAlpha(0xffffff, Math.round(28 * alpha)));

        float rowY = y + 32;
        for (Row row : card.rows) {
            if (icons) {
                g.pose().pushMatrix();
                g.pose().translate(x + 10, rowY);
                // Scales the 16-pixel item down to 11 pixels so it fits inside the 13-pixel row.
                g.pose().scale(0.6875f, 0.6875f);
                g.item(row.icon(), 0, 0);
                g.pose().popMatrix();
            }
            Render2D.circle(g, x + 27, rowY + 5.5f, 1.5f,
                    ColorUtil.multiplyAlpha(row.color() | 255 << 24, alpha));
            String count = "×" + row.count();
            // The label's width budget shrinks by the count's width, so the right-aligned count
            // never overlaps the label.
            Render2D.text(g, font, fit(font, row.label(), 124f - font.width(count)), x + 32, rowY + 2,
                    ColorUtil.multiplyAlpha(Theme.TEXT, alpha));
            Render2D.text(g, font, count, x + WIDTH - 10f - font.width(count),
                    rowY + 2, ColorUtil.multiplyAlpha(row.color() | 255 << 24, alpha));
            rowY += ROW;
        }
        for (String line : card.details) {
            Render2D.text(g, font, line, x + 9, rowY + 3,
                    ColorUtil.multiplyAlpha(Theme.TEXT_MUTED, alpha));
            rowY += 10;
        }

        // life falls from 1 to 0 over the card's lifetime, so the bottom bar shrinks from its full
        // 162 pixels to nothing.
        float life = 1f - Math.min(1f, age / (float) card.lifetime);
        Render2D.gradientH(g, x + 7, y + h - 2.5f, (WIDTH - 14) * life, 1, 0.5f,
                ColorUtil.withAlpha(accent, Math.round(170 * alpha)),
                ColorUtil.withAlpha(ColorUtil.lerp(accent, Theme.ACCENT_2, 0.5f), Math.round(170 * alpha)));
    }

    /**
     * Greedily packs the parts separated by " · " into lines no wider than 158 pixels, starting a
     * new line when adding a part would overflow. A single part wider than that stays on its own
     * line and is cut by fit. When there are more than four lines, the first four are kept and " ·
     * .." is appended to the last before it is cut to width.
     */
    private static List<String> wrap(Font font, String details) {
        List<String> lines = new ArrayList<>();
        if (details.isEmpty()) return lines;
        float max = WIDTH - 18f;
        String line = "";
        for (String part : details.split(" · ")) {
            String next = line.isEmpty() ? part : line + " · " + part;
            if (!line.isEmpty() && font.width(next) > max) {
                lines.add(line);
                line = part;
            } else {
                line = next;
            }
        }
        lines.add(line);
        if (lines.size() > MAX_DETAIL_LINES) {
            List<String> cut = new ArrayList<>(lines.subList(0, MAX_DETAIL_LINES));
            cut.set(MAX_DETAIL_LINES - 1, fit(font, cut.get(MAX_DETAIL_LINES - 1) + " · ..", max));
            lines = cut;
        }
        lines.replaceAll(l -> fit(font, l, max));
        return lines;
    }

    /**
     * Drops one trailing character at a time until the text plus ".." fits; if nothing fits, the
     * result is just "..".
     */
    private static String fit(Font font, String text, float max) {
        if (font.width(text) <= max) return text;
        String cut = text;
        while (!cut.isEmpty() && font.width(cut + "..") > max) cut = cut.substring(0, cut.length() - 1);
        return cut + "..";
    }
}
