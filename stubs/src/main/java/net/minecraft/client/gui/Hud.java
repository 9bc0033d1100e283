// Stand-in for Minecraft's HUD: draws its layers in vanilla order, with the mod's layers between,
// then the debug screen when it is shown.
package net.minecraft.client.gui;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public class Hud {
    private static final Identifier HOTBAR_SPRITE = Identifier.withDefaultNamespace("hud/hotbar");
    private static final Identifier HOTBAR_SELECTION_SPRITE = Identifier.withDefaultNamespace("hud/hotbar_selection");
    private static final Identifier HOTBAR_OFFHAND_LEFT_SPRITE = Identifier.withDefaultNamespace("hud/hotbar_offhand_left");
    private static final Identifier HOTBAR_OFFHAND_RIGHT_SPRITE = Identifier.withDefaultNamespace("hud/hotbar_offhand_right");

    private final Minecraft minecraft;
    private final ChatComponent chat;
    private final DebugScreenOverlay debugOverlay;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
        this.debugOverlay = new DebugScreenOverlay(minecraft);
    }

    public boolean isHidden() { return minecraft.options.hideGui; }

    public ChatComponent getChat() { return chat; }

    public DebugScreenOverlay getDebugOverlay() { return debugOverlay; }

    /** The vanilla layers this stand-in draws itself. */
    private Map<Identifier, HudElement> vanillaLayers() {
        return Map.of(VanillaHudElements.HOTBAR, this::extractItemHotbar,
                VanillaHudElements.SCOREBOARD, this::extractScoreboardSidebar,
                VanillaHudElements.CHAT, (graphics, delta) -> chat.extractRenderState(graphics));
    }

    public void extract(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        if (isHidden()) return;
        HudElementRegistry.extract(graphics, delta, vanillaLayers());
        if (debugOverlay.showDebugScreen()) debugOverlay.extractRenderState(graphics);
    }

    /** The hotbar and its selection at the bottom middle, the offhand slot beside it, then the items. */
    private void extractItemHotbar(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        if (!(minecraft.getCameraEntity() instanceof Player player)) return;
        int center = graphics.guiWidth() / 2;
        int y = graphics.guiHeight() - 22;
        ItemStack offhand = player.getOffhandItem();
        boolean offhandLeft = player.getMainArm().getOpposite() == HumanoidArm.LEFT;
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SPRITE, center - 91, y, 182, 22);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SELECTION_SPRITE,
                center - 91 - 1 + player.getInventory().getSelectedSlot() * 20, y - 1, 24, 23);
        if (!offhand.isEmpty()) {
            if (offhandLeft) graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_OFFHAND_LEFT_SPRITE, center - 91 - 29, y - 1, 29, 24);
            else graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_OFFHAND_RIGHT_SPRITE, center + 91, y - 1, 29, 24);
        }
        for (int slot = 0; slot < Inventory.getSelectionSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            // Records the item alone, unlike Minecraft, which also draws its count and durability
            // decorations on the slot.
            if (!stack.isEmpty()) graphics.item(stack, center - 88 + slot * 20, y + 3);
        }
        if (!offhand.isEmpty()) graphics.item(offhand, offhandLeft ? center - 117 : center + 101, y + 3);
    }

    /** The sidebar shows the objective of the player's team colour, else the sidebar objective. */
    private void extractScoreboardSidebar(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Scoreboard scoreboard = minecraft.level.getScoreboard();
        PlayerTeam team = scoreboard.getPlayersTeam(minecraft.player.getScoreboardName());
        Objective objective = team == null ? null
                : team.getColor().map(color -> scoreboard.getDisplayObjective(color.displaySlot())).orElse(null);
        if (objective == null) objective = scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (objective != null) displayScoreboardSidebar(graphics, scoreboard, objective);
    }

    /** Up to 15 rows, highest score first, right of the screen's middle: names left, scores right. */
    private void displayScoreboardSidebar(GuiGraphicsExtractor graphics, Scoreboard scoreboard, Objective objective) {
        Font font = minecraft.font;
        NumberFormat format = objective.numberFormatOrDefault(StyledFormat.SIDEBAR_DEFAULT);
        List<PlayerScoreEntry> scores = scoreboard.listPlayerScores(objective).stream().filter(e -> !e.isHidden())
                .sorted(Comparator.comparingInt(PlayerScoreEntry::value).reversed()
                        .thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER))
                .limit(15).toList();
        Component title = objective.getDisplayName();
        int width = font.width(title);
        int spacer = font.width(": ");
        Component[][] rows = new Component[scores.size()][];
        for (int i = 0; i < rows.length; i++) {
            PlayerScoreEntry entry = scores.get(i);
            rows[i] = new Component[] {PlayerTeam.formatNameForTeam(scoreboard.getPlayersTeam(entry.owner()), entry.ownerName()),
                    entry.formatValue(format)};
            int scoreWidth = font.width(rows[i][1]);
            width = Math.max(width, font.width(rows[i][0]) + (scoreWidth > 0 ? spacer + scoreWidth : 0));
        }
        int bottom = graphics.guiHeight() / 2 + rows.length * 9 / 3;
        int left = graphics.guiWidth() - width - 3;
        int right = graphics.guiWidth() - 3 + 2;
        // Records the texts only, unlike Minecraft, which also fills translucent backgrounds
        // behind the title and the rows.
        graphics.text(font, title, left + width / 2 - font.width(title) / 2, bottom - rows.length * 9 - 9, -1, false);
        for (int i = 0; i < rows.length; i++) {
            int y = bottom - (rows.length - i) * 9;
            graphics.text(font, rows[i][0], left, y, -1, false);
            graphics.text(font, rows[i][1], right - font.width(rows[i][1]), y, -1, false);
        }
    }
}
