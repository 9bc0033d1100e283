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

// FX_FORMAT, packed by FxRenderState.
in vec3 Position;
in vec4 Color;      // radius*4, margin*4, seed, alpha (bytes)
in vec2 UV0;        // paramA, paramB
in ivec2 UV1;       // half width/height x16
in ivec2 UV2;       // rgb565 accents A, B (sign-extended)
in vec4 Normal;     // corner -1/+1, mode/16 + 1/254
in float LineWidth; // time

out vec2 local;
flat out vec2 halfSize;
flat out float radius;
flat out float margin;
flat out float seed;
flat out float alpha;
flat out vec2 params;
flat out vec3 accentA;
flat out vec3 accentB;
flat out int mode;
flat out float time;

vec3 rgb565(int v) {
    v &= 0xFFFF;
    return vec3((v >> 11) & 31, (v >> 5) & 63, v & 31) / vec3(31.0, 63.0, 31.0);
}

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    halfSize = vec2(UV1) / 16.0;
    radius = Color.r * 255.0 / 4.0;
    margin = Color.g * 255.0 / 4.0;
    seed = Color.b;
    alpha = Color.a;
    // Local px from the centre: the corner times half size plus margin.
    local = Normal.xy * (halfSize + margin);
    params = UV0;
    accentA = rgb565(UV2.x);
    accentB = rgb565(UV2.y);
    // round(): bytes are truncated, so mode 11 arrives as 10.96.
    mode = int(round(Normal.z * 16.0));
    time = LineWidth;
}
