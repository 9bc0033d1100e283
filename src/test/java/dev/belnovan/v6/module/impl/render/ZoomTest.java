/*
 * Holds and releases the zoom key while another key mapping shares the same key, C. Over each
 * change it reads the field of view from the projection matrix, along with hand drawing, hotbar
 * scrolling and mouse turning. Twenty ticks follow each change so the eased zoom settles.
 */
package dev.belnovan.v6.module.impl.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import dev.belnovan.v6.Game;
import dev.belnovan.v6.module.ModuleManager;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Client;

class ZoomTest {
    private static double fov(Minecraft mc) {
        // m11 is 1 / tan(fov / 2), so the vertical field of view in degrees is 2 * atan(1 / m11).
        return Math.toDegrees(2 * Math.atan(1 / mc.gameRenderer.levelState().cameraRenderState.projectionMatrix.m11()));
    }

    @Test
    void holdingTheKeyDividesTheFovAndTheWheelStepsIt() {
        Minecraft mc = Game.start();
        // A second mapping on C; while zoom is on it must see neither the key held nor a click.
        KeyMapping otherZoom = new KeyMapping("key.othermod.zoom", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
                new KeyMapping.Category(Identifier.fromNamespaceAndPath("othermod", "keys")));
        Zoom zoom = ModuleManager.INSTANCE.get(Zoom.class);
        zoom.setEnabled(true);
        Client.press(GLFW.GLFW_KEY_C);
        Client.tick(20);
        // Holding divides 70 degrees by 4, giving 17.5.
        assertEquals(70 / 4.0, fov(mc), 1e-3);
        assertFalse(mc.gameRenderer.handDrawn());
        assertFalse(otherZoom.isDown());
        assertFalse(otherZoom.consumeClick());

        // A wheel notch zooms 1.2x further instead of moving the hotbar; the mouse turns 1/4.8 as fast.
        Client.scroll(1);
        Client.tick(20);
        // One notch multiplies the divisor by 1.2: 4 * 1.2 = 4.8, giving about 14.58 degrees.
        assertEquals(70 / 4.8, fov(mc), 1e-3);
        assertEquals(0, mc.player.getInventory().getSelectedSlot());
        Client.moveMouse(100, 0);
        Client.tick(1);
        // 100 pixels turn 30 degrees unzoomed, so zoomed they turn 30 / 4.8 = 6.25.
        assertEquals(30 / 4.8, mc.player.getYRot(), 1e-3);

        Client.release(GLFW.GLFW_KEY_C);
        Client.tick(20);
        assertEquals(70, fov(mc), 1e-3);
        assertTrue(mc.gameRenderer.handDrawn());
        Client.scroll(1);
        // Once released, the wheel moves the hotbar again, and one notch from slot 0 wraps to slot
        // 8.
        assertEquals(8, mc.player.getInventory().getSelectedSlot());

        zoom.setEnabled(false);
        Client.press(GLFW.GLFW_KEY_C);
        // With zoom off, C reaches the other mapping as both held and clicked.
        assertTrue(otherZoom.isDown());
        assertTrue(otherZoom.consumeClick());
    }
}
