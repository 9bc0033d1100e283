// Stand-in for Minecraft's block placing context: where a block item used on a block goes.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final BlockPos clickedPos;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        // Into the clicked block when it can be replaced, else beside it on the clicked face.
        BlockPos pos = hit.getBlockPos();
        clickedPos = player.level().getBlockState(pos).canBeReplaced() ? pos : pos.relative(hit.getDirection());
    }

    public BlockPos getClickedPos() { return clickedPos; }
}
