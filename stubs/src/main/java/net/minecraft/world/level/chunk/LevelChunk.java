// Stand-in for Minecraft's chunk: its sections bottom-up and its block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return pos; }
    public LevelChunkSection[] getSections() { return sections; }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public int getSectionYFromSectionIndex(int index) { return level.getSectionYFromSectionIndex(index); }

    public BlockState getBlockState(BlockPos pos) {
        int i = level.getSectionIndex(pos.getY());
        // Outside the height this gives void air, while Minecraft's chunk gives plain air there
        // and only its level gives void air.
        if (i < 0 || i >= sections.length) return net.minecraft.world.level.block.Blocks.VOID_AIR.defaultBlockState();
        return sections[i].getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    /** Sets a state and returns the old one (null outside the world's height). */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        int i = level.getSectionIndex(pos.getY());
        if (i < 0 || i >= sections.length) return null;
        return sections[i].setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
    }
}
