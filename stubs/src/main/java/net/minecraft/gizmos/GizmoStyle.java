// Stand-in for Minecraft's debug shape style: stroke colour and width, fill colour.
package net.minecraft.gizmos;

public record GizmoStyle(int stroke, float strokeWidth, int fill) {}
