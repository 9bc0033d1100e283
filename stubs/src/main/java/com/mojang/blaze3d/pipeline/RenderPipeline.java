// Stand-in for Minecraft's render pipeline: records what it is built from; no shader is compiled.
package com.mojang.blaze3d.pipeline;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public record RenderPipeline(Identifier location, Identifier vertexShader, Identifier fragmentShader,
                             VertexFormat vertexFormat, List<String> defines, List<BindGroupLayout> layouts,
                             ColorTargetState colorTarget) {

    /**
     * The snippet is ignored here; Minecraft's builder starts from its settings.
     */
    public static Builder builder(Snippet snippet) { return new Builder(); }

    /** A shared part that pipelines are built on. */
    public record Snippet(String name) {}

    public static final class Builder {
        private Identifier location, vertexShader, fragmentShader;
        private VertexFormat format;
        private final List<String> defines = new ArrayList<>();
        private final List<BindGroupLayout> layouts = new ArrayList<>();
        private ColorTargetState colorTarget = new ColorTargetState(BlendFunction.TRANSLUCENT);

        public Builder withLocation(Identifier id) { location = id; return this; }
        public Builder withVertexShader(Identifier id) { vertexShader = id; return this; }
        public Builder withFragmentShader(Identifier id) { fragmentShader = id; return this; }
        public Builder withVertexBinding(int binding, VertexFormat vertexFormat) { format = vertexFormat; return this; }
        public Builder withColorTargetState(ColorTargetState state) { colorTarget = state; return this; }
        public Builder withShaderDefine(String define) { defines.add(define); return this; }
        public Builder withBindGroupLayout(BindGroupLayout layout) { layouts.add(layout); return this; }

        /**
         * Nothing is checked here, so a missing location or shader stays null; Minecraft's builder
         * throws.
         */
        public RenderPipeline build() {
            return new RenderPipeline(location, vertexShader, fragmentShader, format, List.copyOf(defines),
                    List.copyOf(layouts), colorTarget);
        }
    }
}
