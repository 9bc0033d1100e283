// Stand-in for Minecraft's chest: a block with a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlock extends AbstractChestBlock implements EntityBlock {
    public ChestBlock(Properties properties) {
        super(properties);
    }

    /**
     * A plain BlockEntity, while Minecraft's chest has one with 27 slots.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BlockEntity(pos, state); }
}
