/*
 * Draws a frosted blur behind the scoreboard sidebar and a heavier blur over the sidebar rows that
 * show your name or a money-like word. The constructor registers two HUD callbacks, one drawn
 * before the vanilla scoreboard and one after it. Each frame, both callbacks call layout(), which
 * rebuilds the sidebar's position and its private row offsets from the live scoreboard. The "Glass
 * Sidebar" and "Hide Name & Money" toggles gate the two passes, and the strength and tint settings
 * feed the blur calls.
 */
package dev.belnovan.v6.module.impl.player;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.NumberSetting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.TeamColor;

import org.jspecify.annotations.Nullable;

public final class ScoreboardBlur extends dev.belnovan.v6.module.Module {

    /** Sidebar entries that contain any of these tell you your money. */
    private static final List<String> MONEY_WORDS =
            List.of("money", "$", "balance", "bal:", "coins", "purse");

    /** The vanilla sidebar ordering — highest score first, then by owner name. */
    private static final Comparator<PlayerScoreEntry> ORDER =
            Comparator.<PlayerScoreEntry>comparingInt(PlayerScoreEntry::value)
                    .reversed()
                    .thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER);

    // ---- Settings --------------------------------------------------------

    private final BoolSetting background = add(new BoolSetting("Glass Sidebar", true));
    private final BoolSetting hideNameMoney = add(new BoolSetting("Hide Name & Money", true));
    private final NumberSetting strength =
            add(new NumberSetting("Scoreboard Strength", 10, 2, 40, 1, ""));
    private final NumberSetting tint =
            add(new NumberSetting("Scoreboard Tint", 30, 0, 80, 1, "%"));

    public ScoreboardBlur() {
        super("Scoreboard Blur", "Glass sidebar, hides name & money", Category.PLAYER);
        background.setLabel("Glass");
        hideNameMoney.setLabel("Name & Money");
        strength.setLabel("Strength");
        tint.setLabel("Tint");

        // Glass: blur behind the sidebar. Rendered before the sidebar so the text
        // and the sidebar background stay crisp on top.
        HudElementRegistry.attachElementBefore(VanillaHudElements.SCOREBOARD, Belnovan.id("scoreboard_glass"),
                (graphics, deltaTracker) -> {
                    // The rectangle starts 2px left of the widest row and 10px above the first
                    // entry, so it also covers the title line drawn above the entries.
                    if (isEnabled() && background.enabled()) {
                        Layout layout = layout(graphics);
                        if (layout != null) {
                            Render2D.blur(graphics,
                                    layout.left - 2, layout.top - 10,
                                    layout.right - layout.left + 2, layout.bottom - layout.top + 10,
                                    3, strength.getFloat(), glassTint());
                        }
                    }
                });

        // Privacy: frost over the rows that carry your name or your balance, so
        // neither can be read off a stream.
        HudElementRegistry.attachElementAfter(VanillaHudElements.SCOREBOARD, Belnovan.id("scoreboard_privacy"),
                (graphics, deltaTracker) -> {
                    if (!isEnabled() || !hideNameMoney.enabled()) return;
                    Layout layout = layout(graphics);
                    if (layout == null) return;
                    // The privacy blur is at least 14 strong, and otherwise 1.5 times the setting:
                    // strength 10 gives 15, and strength 4 gives 6, which is raised to 14.
                    for (int y : layout.privateLines) {
                        // Each sidebar row is 9px tall.
                        Render2D.blur(graphics, layout.left - 1, y - 1 + 0.5f,
                                layout.right - layout.left, 9,
                                2, Math.max(14, strength.getFloat() * 1.5f), ColorUtil.argb(150, 20, 18, 30));
                    }
                });
    }

    /**
     * The tint percentage becomes an alpha byte: 30 gives round(0.3 × 255) = 77, 0 gives a fully
     * transparent tint, and the maximum of 80 gives 204.
     */
    private int glassTint() {
        return ColorUtil.argb(Math.round(tint.getFloat() / 100f * 255f), 10, 9, 18);
    }

    /**
     * Where the sidebar is drawn this frame, and which of its lines belong to you.
     * <p>
     * Mirrors the vanilla sidebar layout; returns null when no sidebar is shown.
     */
    private @Nullable Layout layout(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        // With no world, no player or a hidden HUD there is nothing to measure, so both callbacks
        // draw nothing that frame.
        if (mc.level == null || mc.player == null || mc.gui.hud.isHidden()) return null;

        Scoreboard scoreboard = mc.level.getScoreboard();
        Objective objective = null;
        // A team colour's display slot is checked before the general sidebar slot, so a
        // team-specific sidebar wins when one is set.
        PlayerTeam playerTeam = scoreboard.getPlayersTeam(mc.player.getScoreboardName());
        if (playerTeam != null) {
            Optional<TeamColor> teamColor = playerTeam.getColor();
            if (teamColor.isPresent()) objective = scoreboard.getDisplayObjective(teamColor.get().displaySlot());
        }
        if (objective == null) objective = scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (objective == null) return null;

        Font font = mc.font;
        NumberFormat format = objective.numberFormatOrDefault(StyledFormat.SIDEBAR_DEFAULT);
        // Hidden entries are dropped before sorting and the list is capped at 15 rows, so indices
        // here match the rows actually drawn.
        List<PlayerScoreEntry> scores = scoreboard.listPlayerScores(objective).stream()
                .filter(s -> !s.isHidden()).sorted(ORDER).limit(15).toList();

        // The width starts at the title's width and grows to the widest row; a row adds the ": "
        // spacer only when its score text has some width.
        int width = font.width(objective.getDisplayName());
        int spacer = font.width(": ");
        List<String> lineText = new ArrayList<>();
        for (PlayerScoreEntry entry : scores) {
            PlayerTeam team = scoreboard.getPlayersTeam(entry.owner());
            Component name = PlayerTeam.formatNameForTeam(team, entry.ownerName());
            Component score = entry.formatValue(format);
            int scoreWidth = font.width(score);
            width = Math.max(width, font.width(name) + (scoreWidth > 0 ? spacer + scoreWidth : 0));
            // Each row is kept as lowercased "name score" text so the self and money checks below
            // are case-insensitive.
            lineText.add((name.getString() + " " + score.getString()).toLowerCase(Locale.ROOT));
        }

        int lines = scores.size();
        // Since lines * 9 / 3 is lines * 3, a 240px-high screen with 6 rows gives centerY 138, top
        // 84 and bottom 138, with the rows filling the space between them.
        int centerY = g.guiHeight() / 2 + lines * 9 / 3;
        int top = centerY - lines * 9;
        int bottom = centerY;
        // The right edge is 1px inside the screen edge (width − 3 + 2), and the left edge sits 3px
        // beyond the widest row measured from that margin.
        int left = g.guiWidth() - width - 3;
        int right = g.guiWidth() - 3 + 2;

        String self = mc.player.getName().getString().toLowerCase(Locale.ROOT);
        List<Integer> privateLines = new ArrayList<>();
        for (int i = 0; i < lines; i++) {
            String text = lineText.get(i);
            // A row counts as private if it contains your lowercased name or any money word; the
            // bare "$" makes any row with a dollar sign private.
            boolean secret = text.contains(self);
            for (String word : MONEY_WORDS) secret |= text.contains(word);
            // Row i starts (lines − i) × 9 above centerY: with 6 rows and centerY 138, row 0 is at
            // 84 (the top) and row 5 is at 129.
            if (secret) privateLines.add(centerY - (lines - i) * 9);
        }
        return new Layout(left, top, right, bottom, privateLines);
    }

    private record Layout(int left, int top, int right, int bottom, List<Integer> privateLines) { }
}
