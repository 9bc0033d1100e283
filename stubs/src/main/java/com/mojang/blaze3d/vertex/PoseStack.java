// Stand-in for Minecraft's pose stack: a stack of model matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    public Pose last() { return poses.peek(); }

    public void pushPose() { poses.push(new Pose(new Matrix4f(last().pose()))); }

    public void popPose() { poses.pop(); }

    /**
     * No normal matrix, unlike Minecraft's pose.
     */
    public record Pose(Matrix4f pose) {}
}
