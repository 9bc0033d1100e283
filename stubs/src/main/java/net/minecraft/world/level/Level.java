// Stand-in for Minecraft's level.
package net.minecraft.world.level;

public abstract class Level {
    private long gameTime;

    public long getGameTime() { return gameTime; }

    /** Stand-in: one game tick passed. */
    public void tickTime() { gameTime++; }
}
