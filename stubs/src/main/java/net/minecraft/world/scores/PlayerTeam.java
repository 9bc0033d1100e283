// Stand-in for Minecraft's scoreboard team: a name colour, and the sidebar slot that colour has.
package net.minecraft.world.scores;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam {
    private TeamColor color;

    public Optional<TeamColor> getColor() { return Optional.ofNullable(color); }

    public void setColor(TeamColor color) { this.color = color; }

    /**
     * Colour only; Minecraft's also adds the team prefix and suffix.
     */
    public static MutableComponent formatNameForTeam(PlayerTeam team, Component name) {
        MutableComponent out = name.copy();
        return team == null || team.color == null ? out : out.withStyle(team.color.format());
    }
}
