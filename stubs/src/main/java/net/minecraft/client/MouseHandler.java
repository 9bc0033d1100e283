// Stand-in for Minecraft's mouse handler: the cursor in window pixels, its buttons, and the
// movement that turns the player and the wheel that picks the hotbar slot while no screen is open.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private double accumulatedDX;
    private double accumulatedDY;
    private double accumulatedScroll;
    private boolean isLeftPressed;
    private boolean isRightPressed;
    private int activeButton = -1;
    private int lastButton = -1;
    private long lastClick;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }
    public boolean isLeftPressed() { return isLeftPressed; }
    public boolean isRightPressed() { return isRightPressed; }

    public double getScaledXPos(Window window) { return xpos * window.getGuiScaledWidth() / window.getWidth(); }

    public double getScaledYPos(Window window) { return ypos * window.getGuiScaledHeight() / window.getHeight(); }

    public void onMove(long window, double x, double y) {
        // The window argument is ignored here and in onButton and onScroll; Minecraft drops events
        // from any other window.
        Screen screen = minecraft.gui.screen();
        double dx = x - xpos, dy = y - ypos;
        xpos = x;
        ypos = y;
        if (screen != null) {
            if (activeButton != -1) {
                Window w = minecraft.getWindow();
                double scale = (double) w.getGuiScaledWidth() / w.getWidth();
                screen.mouseDragged(event(new MouseButtonInfo(activeButton, 0)), dx * scale, dy * scale);
            }
        } else {
            accumulatedDX += dx;
            accumulatedDY += dy;
        }
    }

    public void onButton(long window, MouseButtonInfo button, int action) {
        boolean press = action == 1;
        if (button.button() == 0) isLeftPressed = press;
        if (button.button() == 1) isRightPressed = press;
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            if (press) {
                long now = Util.getMillis();
                boolean doubleClick = button.button() == lastButton && now - lastClick < 250;
                lastButton = button.button();
                lastClick = now;
                activeButton = button.button();
                screen.mouseClicked(event(button), doubleClick);
            } else {
                activeButton = -1;
                screen.mouseReleased(event(button));
            }
        } else {
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button.button());
            KeyMapping.set(key, press);
            if (press) KeyMapping.click(key);
        }
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.gui.screen();
        Window w = minecraft.getWindow();
        if (screen != null) {
            screen.mouseScrolled(getScaledXPos(w), getScaledYPos(w), xOffset, yOffset);
        } else if (minecraft.player != null) {
            // Whole notches step the hotbar selection; a notch up moves it left.
            accumulatedScroll += minecraft.options.discreteMouseScroll().get() ? Math.signum(yOffset) : yOffset;
            // Mouse wheel sensitivity is not applied here; Minecraft scales the offset by that
            // option first.
            int notches = (int) accumulatedScroll;
            if (notches == 0) return;
            accumulatedScroll -= notches;
            // Spectators change hotbar slot here too; Minecraft uses their scroll for flying speed
            // or the spectator menu.
            Inventory inventory = minecraft.player.getInventory();
            inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - notches, Inventory.getSelectionSize()));
        }
    }

    private MouseButtonEvent event(MouseButtonInfo button) {
        Window w = minecraft.getWindow();
        return new MouseButtonEvent(getScaledXPos(w), getScaledYPos(w), button);
    }

    public void handleAccumulatedMovement() {
        turnPlayer();
        accumulatedDX = 0;
        accumulatedDY = 0;
    }

    private void turnPlayer() {
        if (minecraft.gui.screen() != null || minecraft.player == null) return;
        // Raw pixel deltas go to turn here; Minecraft first scales them by the sensitivity option
        // and applies smoothing and inverted Y.
        minecraft.player.turn(accumulatedDX, accumulatedDY);
    }
}
