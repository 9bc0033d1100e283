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

// FX_FORMAT, packed by BackdropRenderState.
in vec3 Position;   // unposed GUI px
in vec4 Color;      // tint
in vec2 UV0;        // time s, progress
in ivec2 UV1;       // GUI width, height
in ivec2 UV2;       // rgb565 accents A, B (sign-extended)
in vec4 Normal;     // aurora, particles, ripple
in float LineWidth; // cursor x + 4096 * y, or -1

out vec2 pos;
flat out vec4 tint;
flat out float time;
flat out float progress;
flat out vec2 screen;
flat out vec3 accentA;
flat out vec3 accentB;
flat out vec3 layers;
flat out float cursor;

vec3 rgb565(int v) {
    v &= 0xFFFF;
    return vec3((v >> 11) & 31, (v >> 5) & 63, v & 31) / vec3(31.0, 63.0, 31.0);
}

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    pos = Position.xy;
    tint = Color;
    time = UV0.x;
    progress = UV0.y;
    screen = vec2(UV1);
    accentA = rgb565(UV2.x);
    accentB = rgb565(UV2.y);
    layers = Normal.xyz;
    cursor = LineWidth;
}
