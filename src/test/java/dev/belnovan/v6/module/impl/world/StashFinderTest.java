/*
 * Checks stash finding at y -10: nine chests raise no card, and a barrel as the tenth storage
 * block raises one card with its room outlined. A second row of ten chests next to a spawner
 * raises no further card.
 */
package dev.belnovan.v6.module.impl.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import dev.belnovan.v6.Game;
import dev.belnovan.v6.gui.DiscoveryCards;
import dev.belnovan.v6.module.ModuleManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Client;

class StashFinderTest {
    private static void place(Minecraft mc, Block block, int x, int z) {
        mc.level.setBlock(new BlockPos(x, -10, z), block.defaultBlockState(), 3);
    }

    @Test
    void announcesTenStorageBlocksDeepUnderground() {
        Minecraft mc = Game.start();
        for (int x = 0; x < 9; x++) place(mc, Blocks.CHEST, x, 0);
        ModuleManager.INSTANCE.get(StashFinder.class).setEnabled(true);
        Client.tick(1);
        // Nine is one short of the ten storage blocks the card counts, so there is no card yet.
        assertEquals(List.of(), DiscoveryCards.titles());

        place(mc, Blocks.BARREL, 9, 0);
        Client.tick(20);
        String card = "Stash Found! | X 5  Y -10  Z 1  ·  74 m | Deepslate · 10 storage · 72 m deep | 2 rows";
        assertEquals(List.of(card), DiscoveryCards.titles());
        // The room is the row of storage, walled in by the deepslate around it.
        assertEquals(List.of("-1.000 -11.000 -1.000 11.000 -8.000 2.000"), Game.boxes());

        // Ten chests by a spawner belong to a structure.
        for (int x = 0; x < 10; x++) place(mc, Blocks.CHEST, x, 40);
        place(mc, Blocks.SPAWNER, 5, 42);
        Client.tick(20);
        assertEquals(List.of(card), DiscoveryCards.titles());
    }
}
