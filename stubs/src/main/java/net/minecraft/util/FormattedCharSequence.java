// Stand-in for Minecraft's formatted character sequence: styled code points, in display order.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    /** Stand-in: the plain text of a sequence. */
    static String plain(FormattedCharSequence sequence) {
        StringBuilder out = new StringBuilder();
        sequence.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    @FunctionalInterface
    interface FormattedCharSink { boolean accept(int index, Style style, int codePoint); }
}
