// Stand-in for Minecraft's tool component: it mines the blocks that need a tool, at its speed, and
// keeps their drops.
package net.minecraft.world.item.component;

import net.minecraft.world.level.block.state.BlockState;

public record Tool(float speed) {
    /**
     * Any block needing a tool matches here, while Minecraft checks each tool's block rules.
     */
    public float getMiningSpeed(BlockState state) { return state.requiresCorrectToolForDrops() ? speed : 1.0F; }

    public boolean isCorrectForDrops(BlockState state) { return state.requiresCorrectToolForDrops(); }
}
