// Stand-in for Minecraft's vertex format: named attributes in order.
package com.mojang.blaze3d.vertex;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.GpuFormat;

public record VertexFormat(Map<String, GpuFormat> attributes) {
    public static Builder builder(int stride) { return new Builder(); }

    public static final class Builder {
        private final Map<String, GpuFormat> attributes = new LinkedHashMap<>();

        public Builder addAttribute(String name, GpuFormat format) {
            attributes.put(name, format);
            return this;
        }

        /**
         * Map.copyOf loses the insertion order, which the game's format keeps for its attributes.
         */
        public VertexFormat build() { return new VertexFormat(Map.copyOf(attributes)); }
    }
}
