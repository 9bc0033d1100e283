// Stand-in for Fabric API: the stand-in game fires these while it renders each frame's level.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<BeforeGizmos> BEFORE_GIZMOS = new Event<>();

    private LevelRenderEvents() {}

    @FunctionalInterface
    public interface BeforeGizmos { void beforeGizmos(LevelRenderContext context); }
}
