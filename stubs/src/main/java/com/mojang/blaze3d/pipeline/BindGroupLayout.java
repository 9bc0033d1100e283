// Stand-in for Minecraft's bind group layout: the samplers and uniforms a pipeline names.
package com.mojang.blaze3d.pipeline;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.shaders.UniformType;

public record BindGroupLayout(List<String> samplers, List<String> uniforms) {
    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final List<String> samplers = new ArrayList<>();
        private final List<String> uniforms = new ArrayList<>();

        public Builder withSampler(String name) {
            samplers.add(name);
            return this;
        }

        /**
         * Only the name is kept and the type argument is ignored, while the game's builder records
         * each uniform's type with its name.
         */
        public Builder withUniform(String name, UniformType type) {
            uniforms.add(name);
            return this;
        }

        public BindGroupLayout build() { return new BindGroupLayout(List.copyOf(samplers), List.copyOf(uniforms)); }
    }
}
