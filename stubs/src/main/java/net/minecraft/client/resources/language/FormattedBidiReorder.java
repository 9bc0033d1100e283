// Stand-in for Minecraft's bidi reordering: left-to-right text keeps its order; each styled piece
// becomes its code points, with section-sign codes applied to the style as the game's font does.
package net.minecraft.client.resources.language;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

public final class FormattedBidiReorder {
    private FormattedBidiReorder() {}

    /**
     * rightToLeft is ignored here, while the game runs the ICU bidi algorithm for right-to-left
     * text.
     */
    public static FormattedCharSequence reorder(FormattedText text, boolean rightToLeft) {
        List<Style> styles = new ArrayList<>();
        List<Integer> points = new ArrayList<>();
        text.visit((style, content) -> {
            StringDecomposer.iterateFormatted(content, style, (index, current, cp) -> {
                styles.add(current);
                return points.add(cp);
            });
            return Optional.empty();
        }, Style.EMPTY);
        return sink -> {
            for (int i = 0; i < points.size(); i++) if (!sink.accept(i, styles.get(i), points.get(i))) return false;
            return true;
        };
    }
}
