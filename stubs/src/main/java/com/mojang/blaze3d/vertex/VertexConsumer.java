// Stand-in for Minecraft's vertex consumer: the setters a GUI element packs its vertices with.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3x2fc;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setColor(int argb);
    VertexConsumer setUv(float u, float v);
    VertexConsumer setUv1(int u, int v);
    VertexConsumer setUv2(int u, int v);
    VertexConsumer setNormal(float x, float y, float z);
    VertexConsumer setLineWidth(float width);

    default VertexConsumer addVertexWith2DPose(Matrix3x2fc pose, float x, float y) {
        org.joml.Vector2f p = pose.transformPosition(x, y, new org.joml.Vector2f());
        return addVertex(p.x, p.y, 0f);
    }
}
