// Stand-in for Minecraft's string decomposer: a string's code points with their styles, section-sign
// codes applied to the style as the game's font does.
package net.minecraft.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Style;

public final class StringDecomposer {
    private StringDecomposer() {}

    public static boolean iterateFormatted(String text, Style style, FormattedCharSequence.FormattedCharSink sink) {
        Style current = style;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int at = i;
            i += Character.charCount(cp);
            if (cp == '\u00a7' && i < text.length()) {
                ChatFormatting format = ChatFormatting.getByCode(text.charAt(i++));
                // §r gives Style.EMPTY here; Minecraft goes back to the style passed in.
                if (format != null) current = format.isColor() ? Style.EMPTY.applyFormat(format) : current.applyFormat(format);
                continue;
            }
            if (!sink.accept(at, current, cp)) return false;
        }
        return true;
    }
}
