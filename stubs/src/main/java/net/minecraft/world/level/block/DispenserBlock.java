// Stand-in for Minecraft's dispenser block class.
package net.minecraft.world.level.block;

public class DispenserBlock extends Block {
    public DispenserBlock(Properties properties) {
        super(properties);
    }
}
