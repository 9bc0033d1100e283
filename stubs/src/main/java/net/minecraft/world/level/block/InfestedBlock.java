// Stand-in for Minecraft's infested block.
package net.minecraft.world.level.block;

public class InfestedBlock extends Block {
    public InfestedBlock(Properties properties) {
        super(properties);
    }
}
