// Stand-in for Minecraft's weighted pressure plate block class.
package net.minecraft.world.level.block;

public class WeightedPressurePlateBlock extends Block {
    public WeightedPressurePlateBlock(Properties properties) {
        super(properties);
    }
}
