// Stand-in for Minecraft's attached stem block class.
package net.minecraft.world.level.block;

public class AttachedStemBlock extends Block {
    public AttachedStemBlock(Properties properties) {
        super(properties);
    }
}
