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

// ENTITY format, packed by BlurPanelRenderState.
in vec3 Position;
in vec4 Color; // tint
in vec2 UV0;   // offset from the panel centre, unposed px
in ivec2 UV1;  // half width/height x16
in ivec2 UV2;  // radius x16, blur px x16 (the blur is already in the capture)

out vec4 tint;
out vec2 local;
out vec2 screenUv;
flat out vec2 halfSize;
flat out float radius;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    // Screen position as a texture coordinate of the captured framebuffer.
    screenUv = gl_Position.xy / gl_Position.w * 0.5 + 0.5;
    tint = Color;
    local = UV0;
    halfSize = vec2(UV1) / 16.0;
    radius = float(UV2.x) / 16.0;
}
