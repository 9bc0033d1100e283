// Stand-in for Minecraft's render system: one inert device and sampler cache.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {}

    public static GpuDevice getDevice() { return DEVICE; }

    public static SamplerCache getSamplerCache() { return SAMPLERS; }

    public static void bindDefaultUniforms(RenderPass pass) { pass.bound.add("defaults"); }

    public static final class SamplerCache {
        /**
         * Makes a new sampler on every call, while the game's cache hands back a shared one.
         */
        public GpuSampler getClampToEdge(FilterMode filter) { return new GpuSampler(filter); }
    }
}
