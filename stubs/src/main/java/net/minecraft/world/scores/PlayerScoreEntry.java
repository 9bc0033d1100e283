// Stand-in for Minecraft's score of one holder in an objective; holders starting with # are hidden.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

public record PlayerScoreEntry(String owner, int value) {
    public boolean isHidden() { return owner.startsWith("#"); }

    public Component ownerName() { return Component.literal(owner); }

    public Component formatValue(NumberFormat format) { return format.format(value); }
}
