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

class StashFinderTest {
    @Test
    void announcesTenChestsDeepUnderground() {
        Minecraft mc = Game.start();
        for (int x = 0; x < 9; x++) mc.level.setBlock(new BlockPos(x, -10, 0), Blocks.CHEST.defaultBlockState(), 3);
        ModuleManager.INSTANCE.get(StashFinder.class).setEnabled(true);
        Client.tick(1);
        assertEquals(List.of(), DiscoveryCards.titles());

        mc.level.setBlock(new BlockPos(9, -10, 0), Blocks.CHEST.defaultBlockState(), 3);
        Client.tick(20);
        assertEquals(List.of("Stash Found! | X 5  Y -10  Z 1  ·  74 m | Deepslate · 10 storage · 72 m deep | 1 rows"),
                DiscoveryCards.titles());
        // The room is the chests' row, walled in by the deepslate around it.
        assertEquals(List.of("-1.000 -11.000 -1.000 11.000 -8.000 2.000"), Game.boxes());
    }
}
