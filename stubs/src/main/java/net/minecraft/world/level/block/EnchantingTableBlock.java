// Stand-in for Minecraft's enchanting table block class.
package net.minecraft.world.level.block;

public class EnchantingTableBlock extends Block {
    public EnchantingTableBlock(Properties properties) {
        super(properties);
    }
}
