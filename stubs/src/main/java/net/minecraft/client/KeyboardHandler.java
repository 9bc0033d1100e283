// Stand-in for Minecraft's keyboard handler: key presses go to the open screen, or else to the key
// mappings (and F3 to the debug screen); typed characters go to the screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int action, KeyEvent event) {
        if (window != minecraft.getWindow().handle()) return;
        minecraft.getWindow().setKeyDown(event.key(), action != 0);
        Screen screen = minecraft.gui.screen();
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(event.key());
        if (screen != null) {
            if (action != 0) screen.keyPressed(event);
            else screen.keyReleased(event);
            return;
        }
        // F3 on its own shows or hides the debug screen when let go.
        if (event.key() == GLFW.GLFW_KEY_F3 && action == 0) minecraft.gui.hud.getDebugOverlay().toggleOverlay();
        // No other key has a built-in action here; Minecraft's Escape, F1 and F2 open the pause
        // menu, hide the HUD and take a screenshot.
        KeyMapping.set(key, action != 0);
        if (action == 1) KeyMapping.click(key);
    }

    public void charTyped(long window, CharacterEvent event) {
        Screen screen = minecraft.gui.screen();
        if (window == minecraft.getWindow().handle() && screen != null) screen.charTyped(event);
    }
}
