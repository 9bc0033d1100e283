// Stand-in for Minecraft's brewing stand block class.
package net.minecraft.world.level.block;

public class BrewingStandBlock extends Block {
    public BrewingStandBlock(Properties properties) {
        super(properties);
    }
}
