// Stand-in for Minecraft's HUD: draws its layers in vanilla order, with the mod's layers between.
package net.minecraft.client.gui;

import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.resources.Identifier;

public class Hud {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ChatComponent getChat() { return chat; }

    public boolean isHidden() { return minecraft.options.hideGui; }

    /** The vanilla layers this stand-in draws itself. */
    private Map<Identifier, HudElement> vanillaLayers() {
        return Map.of();
    }

    public void extract(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        if (isHidden()) return;
        HudElementRegistry.extract(graphics, delta, vanillaLayers());
    }
}
