// Stand-in for Minecraft's comparator block class.
package net.minecraft.world.level.block;

public class ComparatorBlock extends Block {
    public ComparatorBlock(Properties properties) {
        super(properties);
    }
}
