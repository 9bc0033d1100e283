/*
 * Builds a server level with a diamond ore in a chunk the client never receives, starts it as the
 * singleplayer server, and turns on BlockEsp's World Scan. After 30 ticks the ore must be boxed
 * exactly as if the client had the block.
 */
package dev.belnovan.v6.module.impl.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import dev.belnovan.v6.Game;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.NumberSetting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Client;

class WorldScanTest {
    @Test
    void findsOresInChunksOnlyTheServerHas() {
        Minecraft mc = Game.start();
        // Chunk (4, 0) is saved on the server but neither loaded there nor sent to the client.
        ServerLevel server = new ServerLevel(Level.OVERWORLD);
        // Chunk 4 spans x 64 to 79, so the ore at x 70 lies inside it.
        server.loadChunk(4, 0);
        BlockPos ore = new BlockPos(70, -20, 5);
        server.setBlock(ore, Blocks.DIAMOND_ORE.defaultBlockState(), 3);
        mc.startSingleplayerServer(new IntegratedServer(server));
        BlockEsp esp = ModuleManager.INSTANCE.get(BlockEsp.class);
        Game.<BoolSetting>setting(esp, "World Scan").set(true);
        // A radius of 4 chunks around the player in chunk 0 just reaches chunk 4.
        Game.<NumberSetting>setting(esp, "Radius").set(4.0);
        esp.setEnabled(true);
        // 30 ticks give the scan time to reach the chunk and report back.
        Client.tick(30);
        assertEquals(List.of(Game.box(new AABB(ore).inflate(0.002))), Game.boxes());
    }
}
