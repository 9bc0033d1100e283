// Stand-in for Minecraft's repeater block class.
package net.minecraft.world.level.block;

public class RepeaterBlock extends Block {
    public RepeaterBlock(Properties properties) {
        super(properties);
    }
}
