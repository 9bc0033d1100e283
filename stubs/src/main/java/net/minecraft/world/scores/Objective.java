// Stand-in for Minecraft's scoreboard objective: a shown title and an optional number format.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

public class Objective {
    private final Component displayName;
    private NumberFormat numberFormat;

    public Objective(Component displayName) {
        this.displayName = displayName;
    }

    public Component getDisplayName() { return displayName; }

    /**
     * Only stores it; Minecraft's also tells the scoreboard the objective changed.
     */
    public void setNumberFormat(NumberFormat numberFormat) { this.numberFormat = numberFormat; }

    public NumberFormat numberFormatOrDefault(NumberFormat fallback) { return numberFormat != null ? numberFormat : fallback; }
}
