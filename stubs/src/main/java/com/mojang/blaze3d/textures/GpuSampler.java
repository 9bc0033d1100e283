// Stand-in for Minecraft's GPU sampler (inert).
package com.mojang.blaze3d.textures;

public record GpuSampler(FilterMode filter) {}
