// Stand-in for Minecraft's spawner block class.
package net.minecraft.world.level.block;

public class SpawnerBlock extends Block {
    public SpawnerBlock(Properties properties) {
        super(properties);
    }
}
