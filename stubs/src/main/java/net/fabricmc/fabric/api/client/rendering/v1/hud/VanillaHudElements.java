// Stand-in for Fabric API: the ids of the vanilla HUD layers, in the order the game draws them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier MISC_OVERLAYS = Identifier.withDefaultNamespace("misc_overlays");
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
    public static final Identifier SCOREBOARD = Identifier.withDefaultNamespace("scoreboard");
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");

    /**
     * Only five vanilla layers exist here; Fabric API also names health, hunger, boss bar and
     * others among them.
     */
    static final List<Identifier> ORDER = List.of(MISC_OVERLAYS, CROSSHAIR, HOTBAR, SCOREBOARD, CHAT);

    private VanillaHudElements() {}
}
