// Stand-in for Minecraft's render pass: records the pipeline, textures and draws it was given; no GPU
// work.
package com.mojang.blaze3d.systems;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public class RenderPass implements AutoCloseable {
    public final String label;
    public final GpuTextureView target;
    public RenderPipeline pipeline;
    public final List<String> bound = new ArrayList<>();
    public final List<GpuTextureView> textures = new ArrayList<>();
    public int draws;

    RenderPass(String label, GpuTextureView target) {
        this.label = label;
        this.target = target;
    }

    public void setPipeline(RenderPipeline pipeline) { this.pipeline = pipeline; }
    public void setUniform(String name, GpuBuffer buffer) { bound.add(name); }
    public void bindTexture(String name, GpuTextureView view, GpuSampler sampler) {
        bound.add(name);
        textures.add(view);
    }
    public void draw(int vertices, int instances, int firstVertex, int firstInstance) { draws++; }

    /**
     * Closing files the pass with the device for runs to read; Minecraft's pass ends its recording
     * instead.
     */
    @Override
    public void close() { RenderSystem.getDevice().passes.add(this); }
}
