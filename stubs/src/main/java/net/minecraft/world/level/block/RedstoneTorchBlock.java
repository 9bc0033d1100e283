// Stand-in for Minecraft's redstone torch block class.
package net.minecraft.world.level.block;

public class RedstoneTorchBlock extends Block {
    public RedstoneTorchBlock(Properties properties) {
        super(properties);
    }
}
