// Stand-in for Minecraft's observer block class.
package net.minecraft.world.level.block;

public class ObserverBlock extends Block {
    public ObserverBlock(Properties properties) {
        super(properties);
    }
}
