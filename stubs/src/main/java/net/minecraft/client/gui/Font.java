// Stand-in for Minecraft's font: a plain monospace measure, 6 px a glyph and one more when bold;
// section-sign codes take no room.
package net.minecraft.client.gui;

import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

public class Font {
    public static final int GLYPH = 6;

    public int width(String text) { return width(FormattedText.of(text)); }

    public int width(FormattedText text) {
        int[] width = {0};
        text.visit((style, content) -> {
            StringDecomposer.iterateFormatted(content, style, (index, current, codePoint) -> {
                width[0] += GLYPH + (current.isBold() ? 1 : 0);
                return true;
            });
            return Optional.empty();
        }, Style.EMPTY);
        return width[0];
    }

    public int width(FormattedCharSequence text) {
        int[] width = {0};
        text.accept((index, style, codePoint) -> {
            width[0] += GLYPH + (style.isBold() ? 1 : 0);
            return true;
        });
        return width[0];
    }

    public String plainSubstrByWidth(String text, int maxWidth) { return plainSubstrByWidth(text, maxWidth, false); }

    /** The longest start (or end, with tail) of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        // Every char counts as one glyph, including section-sign codes, unlike Minecraft, which
        // measures with the font's widths and gives codes no room.
        int chars = Math.max(0, Math.min(text.length(), maxWidth / GLYPH));
        return tail ? text.substring(text.length() - chars) : text.substring(0, chars);
    }
}
