// Stand-in for Minecraft's vault block class.
package net.minecraft.world.level.block;

public class VaultBlock extends Block {
    public VaultBlock(Properties properties) {
        super(properties);
    }
}
