// Stand-in for Minecraft's team colours, each with its own sidebar slot.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;

public enum TeamColor {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE;

    public DisplaySlot displaySlot() { return DisplaySlot.valueOf("TEAM_" + name()); }

    /** Stand-in: the text colour of the team's names. */
    public ChatFormatting format() { return ChatFormatting.valueOf(name()); }
}
