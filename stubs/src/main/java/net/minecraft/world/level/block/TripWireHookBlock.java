// Stand-in for Minecraft's trip wire hook block class.
package net.minecraft.world.level.block;

public class TripWireHookBlock extends Block {
    public TripWireHookBlock(Properties properties) {
        super(properties);
    }
}
