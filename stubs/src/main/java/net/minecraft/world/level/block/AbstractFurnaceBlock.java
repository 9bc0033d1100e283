// Stand-in for Minecraft's abstract furnace block class.
package net.minecraft.world.level.block;

public class AbstractFurnaceBlock extends Block {
    public AbstractFurnaceBlock(Properties properties) {
        super(properties);
    }
}
