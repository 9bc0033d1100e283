// Stand-in for Minecraft's stonecutter block class.
package net.minecraft.world.level.block;

public class StonecutterBlock extends Block {
    public StonecutterBlock(Properties properties) {
        super(properties);
    }
}
