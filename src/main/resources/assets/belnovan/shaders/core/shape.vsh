#version 330

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};
layout(std140) uniform Projection {
    mat4 ProjMat;
};

// ENTITY format, packed by ShapeRenderState.
in vec3 Position;
in vec4 Color;
in vec2 UV0;   // offset from the shape centre, unposed px
in ivec2 UV1;  // half width/height x16
in ivec2 UV2;  // radius x16, softness x16
in vec3 Normal; // stroke/8, mode/4, phase

out vec4 vertexColor;
out vec2 local;
flat out vec2 halfSize;
flat out float radius;
flat out float softness;
flat out float stroke;
flat out int mode;
flat out float phase;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    vertexColor = Color;
    local = UV0;
    halfSize = vec2(UV1) / 16.0;
    radius = float(UV2.x) / 16.0;
    softness = float(UV2.y) / 16.0;
    stroke = Normal.x * 8.0;
    // round(): bytes are truncated, so floor could land one mode low.
    mode = int(round(Normal.y * 4.0));
    phase = Normal.z;
}
