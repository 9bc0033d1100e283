// Stand-in for Minecraft's lectern block class.
package net.minecraft.world.level.block;

public class LecternBlock extends Block {
    public LecternBlock(Properties properties) {
        super(properties);
    }
}
