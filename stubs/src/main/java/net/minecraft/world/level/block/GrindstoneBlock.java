// Stand-in for Minecraft's grindstone block class.
package net.minecraft.world.level.block;

public class GrindstoneBlock extends Block {
    public GrindstoneBlock(Properties properties) {
        super(properties);
    }
}
