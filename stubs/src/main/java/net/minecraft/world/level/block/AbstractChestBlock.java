// Stand-in for Minecraft's base of the chest blocks.
package net.minecraft.world.level.block;

public abstract class AbstractChestBlock extends Block {
    protected AbstractChestBlock(Properties properties) {
        super(properties);
    }
}
