/*
 * Spawns a remote player named Alex and compares his render state and the frame before and after
 * turning PlayerEsp on. On, the vanilla name tag is gone, Alex gets a box equal to his bounding
 * box, and his name is drawn as frame text instead.
 */
package dev.belnovan.v6.module.impl.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import dev.belnovan.v6.Game;
import dev.belnovan.v6.module.ModuleManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.junit.jupiter.api.Test;

import standin.Client;

class PlayerEspTest {
    @Test
    void boxesAndTagsAnotherPlayerInPlaceOfTheVanillaTag() {
        Minecraft mc = Game.start();
        RemotePlayer alex = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Alex"));
        alex.snapTo(3.5, 64, 8.5, 0, 0);
        mc.level.addEntity(alex);
        Client.tick(1);
        // The first entity render state is Alex's, and vanilla fills its name tag with his name.
        EntityRenderState state = mc.gameRenderer.levelState().entityRenderStates.getFirst();
        assertEquals("Alex", state.nameTag.getString());

        ModuleManager.INSTANCE.get(PlayerEsp.class).setEnabled(true);
        Client.tick(1);
        // The module clears the vanilla tag, so the name is not drawn twice.
        assertNull(mc.gameRenderer.levelState().entityRenderStates.getFirst().nameTag);
        assertEquals(List.of(Game.box(alex.getBoundingBox())), Game.boxes());
        // On failure, the message lists every string drawn in the frame.
        assertTrue(Client.frame().strings().contains("Alex"), Client.frame().strings().toString());
    }
}
