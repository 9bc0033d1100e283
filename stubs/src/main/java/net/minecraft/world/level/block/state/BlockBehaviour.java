// Stand-in for Minecraft's block behaviour: what a block's properties make of its states.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) { return Shapes.block(); }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.hasCollision ? getShape(state, level, pos) : Shapes.empty();
    }

    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    /** Using an item on the block; a pass goes on to useWithoutItem. */
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** Using the block itself; a pass goes on to the item's own use. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /**
     * Fixed at 0.6 here; Minecraft reads friction from the block's properties, which default to
     * 0.6 but can be set per block.
     */
    public float getFriction() { return 0.6F; }

    /**
     * Fixed at 1.0 here; Minecraft reads it from the properties.
     */
    public float getSpeedFactor() { return 1.0F; }

    /** How a block is made: its map colour, hardness and the rest. */
    public static class Properties {
        MapColor mapColor = MapColor.NONE;

        public MapColor mapColor() { return mapColor; }
        float destroyTime;
        boolean requiresCorrectTool;
        boolean hasCollision = true;
        boolean replaceable;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        /**
         * Only sets destroy time here; Minecraft's strength(float) also sets explosion resistance
         * to the same value.
         */
        public Properties strength(float hardness) { destroyTime = hardness; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectTool = true; return this; }
        public Properties noCollision() { hasCollision = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
    }
}
