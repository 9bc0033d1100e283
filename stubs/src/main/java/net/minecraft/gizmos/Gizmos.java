// Stand-in for Minecraft's debug shapes drawn in the world: each frame's cuboids and lines are
// recorded.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Gizmos {
    /** Stand-in: what the frame drew so far. */
    public static final List<Object> DRAWN = new ArrayList<>();

    private Gizmos() {}

    public static GizmoProperties cuboid(AABB box, GizmoStyle style) { return add(new Cuboid(box, style)); }

    public static GizmoProperties line(Vec3 from, Vec3 to, int color, float width) { return add(new Line(from, to, color, width)); }

    private static GizmoProperties add(Object shape) {
        DRAWN.add(shape);
        return new GizmoProperties();
    }

    public record Cuboid(AABB box, GizmoStyle style) {}

    public record Line(Vec3 from, Vec3 to, int color, float width) {}
}
