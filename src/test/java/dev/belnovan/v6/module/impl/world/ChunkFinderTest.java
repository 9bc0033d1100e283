/*
 * Checks that three chests in one chunk raise nothing, and that a fourth gets the chunk outlined
 * and announced on a card.
 */
package dev.belnovan.v6.module.impl.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import dev.belnovan.v6.Game;
import dev.belnovan.v6.gui.DiscoveryCards;
import dev.belnovan.v6.module.ModuleManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Client;

class ChunkFinderTest {
    @Test
    void outlinesAChunkOfChests() {
        Minecraft mc = Game.start();
        for (int x = 20; x < 23; x++) mc.level.setBlock(new BlockPos(x, 64, 4), Blocks.CHEST.defaultBlockState(), 3);
        ModuleManager.INSTANCE.get(ChunkFinder.class).setEnabled(true);
        Client.tick(1);
        assertEquals(List.of(), Game.boxes());

        // A fourth chest (12 points) confirms the chunk; the change is rescanned at once.
        mc.level.setBlock(new BlockPos(23, 64, 4), Blocks.CHEST.defaultBlockState(), 3);
        Client.tick(10);
        // X 24 Z 8 is the centre of the chunk that holds x 20 to 23, worked out as 16 + 8 and 0 +
        // 8.
        assertEquals(List.of("Chunk Found | X 24  Z 8  ·  25 m | Classic · 4 cells · Containers 4 | 1 rows"),
                DiscoveryCards.titles());
        // The box spans the whole chunk, x 16 to 32 and z 0 to 16, one block high at the chests'
        // layer.
        assertEquals(List.of("16.000 64.000 0.000 32.000 65.000 16.000"), Game.boxes());
    }
}
