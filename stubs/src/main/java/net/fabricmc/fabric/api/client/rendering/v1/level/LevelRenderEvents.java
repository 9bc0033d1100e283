// Stand-in for Fabric API: the stand-in game fires these each frame, after the level extraction.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.state.BlockOutlineRenderState;

public final class LevelRenderEvents {
    public static final Event<BeforeBlockOutline> BEFORE_BLOCK_OUTLINE = new Event<>();
    public static final Event<BeforeGizmos> BEFORE_GIZMOS = new Event<>();

    private LevelRenderEvents() {}

    /** False keeps the outline from being drawn. */
    @FunctionalInterface
    public interface BeforeBlockOutline { boolean beforeBlockOutline(LevelRenderContext context, BlockOutlineRenderState outline); }

    @FunctionalInterface
    public interface BeforeGizmos { void beforeGizmos(LevelRenderContext context); }
}
