// Stand-in for Minecraft's styled number format: the number in a style (red on the sidebar).
package net.minecraft.network.chat.numbers;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public record StyledFormat(Style style) implements NumberFormat {
    public static final StyledFormat SIDEBAR_DEFAULT = new StyledFormat(Style.EMPTY.applyFormat(ChatFormatting.RED));

    @Override
    public MutableComponent format(int number) { return Component.literal(Integer.toString(number)).withStyle(style); }
}
