// Stand-in for Minecraft's scoreboard: objectives with their holders' scores, the objective shown in
// each display slot, and the team of each player.
package net.minecraft.world.scores;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class Scoreboard {
    private final Map<Objective, Map<String, Integer>> scores = new HashMap<>();
    private final Map<DisplaySlot, Objective> displayed = new EnumMap<>(DisplaySlot.class);
    private final Map<String, PlayerTeam> teams = new HashMap<>();

    /**
     * Never rejects a repeat; Minecraft's throws on a duplicate objective name.
     */
    public Objective addObjective(Component displayName) {
        Objective objective = new Objective(displayName);
        scores.put(objective, new LinkedHashMap<>());
        return objective;
    }

    public void setDisplayObjective(DisplaySlot slot, Objective objective) { displayed.put(slot, objective); }

    public Objective getDisplayObjective(DisplaySlot slot) { return displayed.get(slot); }

    /** Stand-in: a holder's score in an objective is set. */
    public void setScore(String owner, Objective objective, int value) { scores.get(objective).put(owner, value); }

    public List<PlayerScoreEntry> listPlayerScores(Objective objective) {
        return scores.get(objective).entrySet().stream().map(e -> new PlayerScoreEntry(e.getKey(), e.getValue())).toList();
    }

    public void addPlayerToTeam(String player, PlayerTeam team) { teams.put(player, team); }

    public PlayerTeam getPlayersTeam(String player) { return teams.get(player); }
}
