#version 330

#ifdef TEXTURED
uniform sampler2D Sampler0;
#endif

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

in vec2 local;
flat in vec2 halfSize;
flat in float radius;
flat in float margin;
flat in float seed;
flat in float alpha;
flat in vec2 params;
flat in vec3 accentA;
flat in vec3 accentB;
flat in int mode;
flat in float time;

out vec4 fragColor;

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

// Signed distance to a rounded box centred on the origin.
float roundBox(vec2 p, vec2 b, float r) {
    r = min(r, min(b.x, b.y));
    vec2 q = abs(p) - b + r;
    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;
}

void main() {
    float box = clamp(0.5 - roundBox(local, halfSize, radius), 0.0, 1.0);
    vec2 uv = local / halfSize; // -1..1 across the box
    float dist = length(uv);    // 1 at a circle's edge
    float a = params.x;
    float b = params.y;
    vec3 rgb = accentA;
    float k = 0.0; // strength, clipped to the box below

    if (mode == 1) {
        // AURA: rings pulsing outward (A) and a central burst (B).
        float rings = a * pow(0.5 + 0.5 * sin(dist * 18.0 - time * 4.0), 6.0);
        k = (rings + b * exp(-dist * 4.0)) * (1.0 - smoothstep(0.8, 1.0, dist));
        rgb = mix(accentA, accentB, dist);
    } else if (mode == 2) {
        // SHOCKWAVE: a ring expanding with t = A, fading as it goes.
        k = exp(-pow((dist - a) / 0.08, 2.0)) * (1.0 - a);
    } else if (mode == 3) {
        // BURST: 12 seeded sparks flying out with t = A.
        for (int i = 0; i < 12; i++) {
            float h = hash(vec2(float(i), seed * 97.0));
            float ang = (float(i) + h) * 0.5235988;
            vec2 spark = vec2(cos(ang), sin(ang)) * a * (0.5 + 0.5 * h);
            vec2 off = uv - spark;
            k += exp(-dot(off, off) * 400.0);
        }
        k *= 1.0 - a;
        rgb = mix(accentA, accentB, 0.5);
    } else if (mode == 4) {
        // SCAN: a line moving down the panel (A = 0..1), gone at the end.
        float line = mix(-halfSize.y, halfSize.y, a);
        k = exp(-abs(local.y - line) / 2.0) * (1.0 - smoothstep(0.9, 1.0, a));
    } else if (mode == 5) {
        // GLASS: white frost with grain and a top sheen, brighter on hover (A).
        k = 0.05 + 0.04 * hash(floor(gl_FragCoord.xy)) + 0.05 * a + 0.08 * max(-uv.y, 0.0);
        rgb = mix(vec3(1.0), accentA, 0.2);
    } else if (mode == 6) {
        // SPOTLIGHT: a light at the cursor, offset (A, B) px from the centre.
        vec2 off = local - params;
        k = 0.35 * exp(-dot(off, off) / 3200.0);
    } else if (mode == 7) {
        // STREAK: a slanted white shine crossing with t = A.
        float sweep = mix(-1.0, 1.0, a) * (halfSize.x + halfSize.y);
        k = 0.5 * exp(-pow((local.x + local.y * 0.6 - sweep) / 10.0, 2.0));
        rgb = vec3(1.0);
    } else if (mode == 8) {
        // ENERGY: an accent fill flowing along the row, scaled by e = A.
        k = a * (0.25 + 0.15 * sin(local.x * 0.08 - time * 3.0));
        rgb = mix(accentA, accentB, uv.x * 0.5 + 0.5);
    } else if (mode == 9) {
        // RING: an edge ring drawn on clockwise from the top (A = 0..1.05).
        float turn = fract(atan(uv.x, -uv.y) / 6.2831853);
        k = exp(-pow((dist - 0.9) / 0.05, 2.0)) * (1.0 - smoothstep(a - 0.02, a, turn));
        rgb = mix(accentA, accentB, turn);
    } else if (mode == 10) {
        // FOIL: drifting rainbow sheen.
        float hue = fract((local.x + local.y) * 0.02 - time * 0.2);
        k = 0.3;
        rgb = 0.5 + 0.5 * cos(6.2831853 * (hue + vec3(0.0, 0.33, 0.67)));
    } else {
        k = 1.0;
    }
    vec4 color = vec4(rgb, 1.0) * min(k, 1.0) * box; // premultiplied

#ifdef TEXTURED
    if (mode == 11) {
        // LOGO: the texture over the box, tinted by A, with a glow (B) in the margin.
        vec2 tuv = uv * 0.5 + 0.5;
        vec4 tex = texture(Sampler0, tuv) * step(0.0, tuv.x) * step(tuv.x, 1.0) * step(0.0, tuv.y) * step(tuv.y, 1.0);
        vec3 logo = mix(tex.rgb, mix(accentA, accentB, tuv.x), a);
        vec2 o = vec2(margin) / (2.0 * halfSize);
        float halo = 0.25 * (texture(Sampler0, tuv + vec2(o.x, 0.0)).a + texture(Sampler0, tuv - vec2(o.x, 0.0)).a
                + texture(Sampler0, tuv + vec2(0.0, o.y)).a + texture(Sampler0, tuv - vec2(0.0, o.y)).a);
        color = vec4(logo * tex.a, tex.a) + vec4(accentA, 1.0) * (0.5 * b * halo * (1.0 - tex.a));
    }
#endif

    color.rgb *= ColorModulator.rgb;
    fragColor = color * alpha * ColorModulator.a;
}
