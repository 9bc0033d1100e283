// Stand-in for Minecraft's GUI: the open screen and the HUD. Opening a screen removes the old one,
// then sizes and inits the new one, as the game does.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    public final Hud hud;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
    }

    public Screen screen() { return screen; }

    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
            ScreenEvents.clear(screen);
        }
        screen = next;
        if (next != null) {
            KeyMapping.releaseAll();
            var window = minecraft.getWindow();
            next.init(minecraft, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
