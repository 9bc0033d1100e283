// Stand-in for Minecraft's note block class.
package net.minecraft.world.level.block;

public class NoteBlock extends Block {
    public NoteBlock(Properties properties) {
        super(properties);
    }
}
