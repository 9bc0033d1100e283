// Stand-in for Minecraft's jukebox block class.
package net.minecraft.world.level.block;

public class JukeboxBlock extends Block {
    public JukeboxBlock(Properties properties) {
        super(properties);
    }
}
