// Stand-in for Minecraft's gizmo properties: one recorded gizmo (a Gizmos.Cuboid or Gizmos.Line)
// and whether it draws through walls.
package net.minecraft.gizmos;

public final class GizmoProperties {
    private final Object gizmo;
    private boolean alwaysOnTop;

    GizmoProperties(Object gizmo) {
        this.gizmo = gizmo;
    }

    public GizmoProperties setAlwaysOnTop() {
        alwaysOnTop = true;
        return this;
    }

    public Object gizmo() { return gizmo; }
    public boolean alwaysOnTop() { return alwaysOnTop; }
}
