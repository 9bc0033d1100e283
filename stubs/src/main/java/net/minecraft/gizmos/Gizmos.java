// Stand-in for Minecraft's gizmos: world-space boxes and lines recorded into the frame's collector;
// with no collector (outside the gizmo pass) drawing throws, as in the game.
package net.minecraft.gizmos;

import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Gizmos {
    private static List<GizmoProperties> collector;

    private Gizmos() {}

    /** Stand-in: where the gizmos drawn from now on go (null: nowhere). */
    public static void collectInto(List<GizmoProperties> list) { collector = list; }

    public static GizmoProperties cuboid(AABB box, GizmoStyle style) { return add(new Cuboid(box, style)); }

    public static GizmoProperties line(Vec3 from, Vec3 to, int color, float width) {
        return add(new Line(from, to, color, width));
    }

    private static GizmoProperties add(Object gizmo) {
        if (collector == null) throw new IllegalStateException("Gizmos cannot be drawn without a collector");
        GizmoProperties properties = new GizmoProperties(gizmo);
        collector.add(properties);
        return properties;
    }

    public record Cuboid(AABB box, GizmoStyle style) {}

    public record Line(Vec3 from, Vec3 to, int color, float width) {}
}
