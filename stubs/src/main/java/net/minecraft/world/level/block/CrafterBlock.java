// Stand-in for Minecraft's crafter block class.
package net.minecraft.world.level.block;

public class CrafterBlock extends Block {
    public CrafterBlock(Properties properties) {
        super(properties);
    }
}
