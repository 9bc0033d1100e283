// Stand-in for Minecraft's frame timing: the partial tick of the frame being drawn.
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick;

    /**
     * The flag is ignored here; Minecraft holds the value while frozen unless it is set.
     */
    public float getGameTimeDeltaPartialTick(boolean ignoreFrozen) { return partialTick; }

    /** Stand-in: the partial tick of the next frame. */
    public void setPartialTick(float partialTick) { this.partialTick = partialTick; }
}
