/*
 * Tests Freecam. While it is on, W and mouse input move and turn only the camera, and clicks
 * neither mine nor use anything. The block outline is hidden. When it is turned off, the camera
 * returns to the player's eyes.
 */
package dev.belnovan.v6;

import static dev.belnovan.v6.Setup.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.belnovan.v6.module.impl.world.Freecam;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Client;

class FreecamTest {
    @Test
    void theCameraFliesAndThePlayerStaysPut() {
        Minecraft mc = Game.start();
        // A pitch of 60 looks down at the ground, so the outline is shown before Freecam starts.
        LocalPlayer player = reset(60);
        assertTrue(mc.gameRenderer.blockOutline(), "looking at the ground");
        // Both smoothing settings are 0, so the camera moves and turns at full speed and the
        // positions can be checked exactly.
        Freecam freecam = on(Freecam.class, "Smoothing", 0, "Look Smoothing", 0);
        Client.press(GLFW.GLFW_KEY_W);
        Client.tick(10);
        Client.release(GLFW.GLFW_KEY_W);
        // 20 blocks a second is a block a tick, south from the eyes.
        assertEquals(new Vec3(0.5, 65.62, 10.5).distanceTo(mc.gameRenderer.getMainCamera().position()), 0, 1e-5);
        assertEquals(new Vec3(0.5, 64, 0.5), player.position(), "W moved only the camera");
        mc.mouseHandler.onMove(mc.getWindow().handle(), 200, 0);
        Client.tick(1);
        assertEquals(0, player.getYRot(), "the mouse turns the camera");
        // Moving 200 pixels turns the camera 30 degrees, which is 0.15 degrees per pixel.
        assertEquals(30, freecam.yaw(), 1e-4);
        Client.click(0);
        Client.click(1);
        Client.tick(1);
        assertTrue(mc.gameMode.actions.isEmpty(), "no mining or using from afar");
        assertFalse(mc.gameRenderer.blockOutline());
        freecam.setEnabled(false);
        Client.tick(1);
        // Once Freecam is off, one tick puts the camera back at the eyes.
        assertEquals(player.getEyePosition(), mc.gameRenderer.getMainCamera().position());
    }
}
