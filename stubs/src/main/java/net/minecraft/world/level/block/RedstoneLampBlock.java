// Stand-in for Minecraft's redstone lamp block class.
package net.minecraft.world.level.block;

public class RedstoneLampBlock extends Block {
    public RedstoneLampBlock(Properties properties) {
        super(properties);
    }
}
