// Stand-in for Minecraft's piston block class.
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;

public class PistonBaseBlock extends Block {
    /**
     * Takes no sticky flag, unlike Minecraft's piston constructor.
     */
    public PistonBaseBlock(Properties properties) {
        super(properties);
    }
}
