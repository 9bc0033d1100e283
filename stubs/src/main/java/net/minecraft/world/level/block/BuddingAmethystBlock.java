// Stand-in for Minecraft's budding amethyst.
package net.minecraft.world.level.block;

public class BuddingAmethystBlock extends Block {
    public BuddingAmethystBlock(Properties properties) {
        super(properties);
    }
}
