// Stand-in for Minecraft's gizmo style: outline colour and width, and fill colour.
package net.minecraft.gizmos;

public record GizmoStyle(int stroke, float strokeWidth, int fill) {}
