// Stand-in for Minecraft's amethyst cluster block class.
package net.minecraft.world.level.block;

public class AmethystClusterBlock extends Block {
    public AmethystClusterBlock(Properties properties) {
        super(properties);
    }
}
