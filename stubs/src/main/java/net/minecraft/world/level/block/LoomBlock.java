// Stand-in for Minecraft's loom block class.
package net.minecraft.world.level.block;

public class LoomBlock extends Block {
    public LoomBlock(Properties properties) {
        super(properties);
    }
}
