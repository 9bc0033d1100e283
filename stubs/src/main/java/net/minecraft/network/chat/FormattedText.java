// Stand-in for Minecraft's formatted text: pieces of text visited with their styles.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /**
     * Visiting it passes the consumer one empty string; Minecraft's EMPTY calls no consumer and
     * gives an empty Optional.
     */
    FormattedText EMPTY = of("");

    <T> Optional<T> visit(ContentConsumer<T> consumer);

    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder out = new StringBuilder();
        visit(text -> {
            out.append(text);
            return Optional.empty();
        });
        return out.toString();
    }

    static FormattedText of(String text) { return of(text, Style.EMPTY); }

    static FormattedText of(String text, Style own) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(ContentConsumer<T> consumer) { return consumer.accept(text); }

            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                return consumer.accept(own.applyTo(style), text);
            }
        };
    }

    @FunctionalInterface
    interface ContentConsumer<T> { Optional<T> accept(String text); }

    @FunctionalInterface
    interface StyledContentConsumer<T> { Optional<T> accept(Style style, String text); }
}
