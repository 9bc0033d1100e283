// Stand-in for Minecraft's properties of a drawn debug shape.
package net.minecraft.gizmos;

public class GizmoProperties {
    private boolean alwaysOnTop;

    public GizmoProperties setAlwaysOnTop() {
        alwaysOnTop = true;
        return this;
    }

    public boolean alwaysOnTop() { return alwaysOnTop; }
}
