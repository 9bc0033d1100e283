#version 330

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

in vec2 pos;
flat in vec4 tint;
flat in float time;
flat in float progress;
flat in vec2 screen;
flat in vec3 accentA;
flat in vec3 accentB;
flat in vec3 layers;
flat in float cursor;

out vec4 fragColor;

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

// Lays colour c over base (straight alpha) with weight w.
vec4 over(vec4 base, vec3 c, float w) {
    w = clamp(w, 0.0, 1.0);
    return vec4(mix(base.rgb, c, w), base.a + w * (1.0 - base.a));
}

void main() {
    vec2 uv = pos / screen;
    vec4 color = tint;

    // Aurora: a soft band waving across the upper screen.
    float wave = 0.3 + 0.08 * sin(uv.x * 6.0 + time * 0.4) + 0.04 * sin(uv.x * 13.0 - time * 0.7);
    float band = exp(-pow((uv.y - wave) / 0.12, 2.0));
    color = over(color, mix(accentA, accentB, uv.x), 0.35 * band * layers.x);

    // Particles: one twinkling dot per 48 px cell, drifting up.
    vec2 drift = pos + vec2(0.0, time * 12.0);
    vec2 cell = floor(drift / 48.0);
    vec2 spot = vec2(hash(cell), hash(cell + 7.1)) * 40.0 + 4.0;
    float spark = 1.0 - smoothstep(0.4, 1.6, length(drift - cell * 48.0 - spot));
    spark *= 0.5 + 0.5 * sin(time * 2.0 + hash(cell) * 6.2831853);
    color = over(color, mix(accentA, accentB, hash(cell + 3.3)), 0.6 * spark * layers.y);

    // Ripple: a ring from the centre, gone at 0 and 1.
    float reach = layers.z * length(screen) * 0.5;
    float ring = exp(-pow((length(pos - screen * 0.5) - reach) / 16.0, 2.0));
    color = over(color, accentB, 2.0 * ring * layers.z * (1.0 - layers.z));

    // Cursor glow; -1 means no cursor.
    if (cursor >= 0.0) {
        vec2 mouse = vec2(mod(cursor, 4096.0), floor(cursor / 4096.0));
        vec2 off = pos - mouse;
        color = over(color, accentA, 0.2 * exp(-dot(off, off) / 12800.0));
    }

    color.a *= progress;
    fragColor = color * ColorModulator;
}
