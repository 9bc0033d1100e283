/*
 * Places a diamond ore with an iron ore above it, turns BlockEsp on, and checks after one tick
 * that only the diamond ore is boxed. It then mines the ore and checks the box is gone on the very
 * next tick.
 */
package dev.belnovan.v6.module.impl.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import dev.belnovan.v6.Game;
import dev.belnovan.v6.module.ModuleManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Client;

class BlockEspTest {
    @Test
    void boxesAListedOreAndDropsItOnceMinedAway() {
        Minecraft mc = Game.start();
        BlockPos ore = new BlockPos(3, 58, 2);
        mc.level.setBlock(ore, Blocks.DIAMOND_ORE.defaultBlockState(), 3);
        // The iron ore sits right next to it but is never boxed.
        mc.level.setBlock(ore.above(), Blocks.IRON_ORE.defaultBlockState(), 3);
        ModuleManager.INSTANCE.get(BlockEsp.class).setEnabled(true);
        Client.tick(1);
        // The box is the block's own box grown by 0.002 on every side.
        assertEquals(List.of(Game.box(new AABB(ore).inflate(0.002))), Game.boxes());

        // The block change itself drops the box, before the next rebuild is due.
        mc.level.setBlock(ore, Blocks.AIR.defaultBlockState(), 3);
        Client.tick(1);
        assertEquals(List.of(), Game.boxes());
    }
}
