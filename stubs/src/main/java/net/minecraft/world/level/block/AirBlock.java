// Stand-in for Minecraft's air: no shape, replaceable.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AirBlock extends Block {
    public AirBlock(Properties properties) {
        // Unlike Minecraft, whose constructor passes the properties on unchanged, this adds
        // no-collision and replaceable itself.
        super(properties.noCollision().replaceable());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) { return Shapes.empty(); }
}
