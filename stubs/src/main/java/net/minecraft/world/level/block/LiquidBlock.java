// Stand-in for Minecraft's liquid block (water, lava).
package net.minecraft.world.level.block;

/**
 * The fluid state stays empty here, unlike Minecraft's liquid block.
 */
public class LiquidBlock extends Block {
    public LiquidBlock(Properties properties) {
        super(properties.noCollision().replaceable());
    }
}
