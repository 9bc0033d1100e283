// Stand-in for Minecraft's text style: colour, bold and obfuscated.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean isBold, boolean isObfuscated) {
    public static final Style EMPTY = new Style(null, false, false);

    public Style withBold(boolean bold) { return new Style(color, bold, isObfuscated); }

    public Style withObfuscated(boolean obfuscated) { return new Style(color, isBold, obfuscated); }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case OBFUSCATED -> withObfuscated(true);
            case RESET -> EMPTY;
            default -> format.isColor() ? new Style(format.getColor(), isBold, isObfuscated) : this;
        };
    }

    /** This style, with what it leaves unset taken from the other. */
    public Style applyTo(Style other) {
        // The flags are OR-ed here; in Minecraft a false set on this style beats a true in the
        // other.
        return new Style(color != null ? color : other.color, isBold || other.isBold, isObfuscated || other.isObfuscated);
    }
}
