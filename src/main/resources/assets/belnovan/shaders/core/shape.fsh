#version 330

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

in vec4 vertexColor;
in vec2 local;
flat in vec2 halfSize;
flat in float radius;
flat in float softness;
flat in float stroke;
flat in int mode;
flat in float phase;

out vec4 fragColor;

// Signed distance to a rounded box centred on the origin.
float roundBox(vec2 p, vec2 b, float r) {
    r = min(r, min(b.x, b.y));
    vec2 q = abs(p) - b + r;
    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;
}

void main() {
    float d = roundBox(local, halfSize, radius);
    // A stroke keeps only a ring of that width inside the edge.
    if (stroke > 0.0) {
        d = abs(d + stroke * 0.5) - stroke * 0.5;
    }
    // About 1 px of antialiasing, or the soft falloff outside the shape.
    float cov = 1.0 - smoothstep(-0.5, max(softness, 1.0) - 0.5, d);

    vec4 color = vertexColor;
    if (mode == 1) {
        // Sweep: a highlight travelling round the outline; angle and phase both span 2.
        float delta = mod(atan(local.y, local.x) / 3.14159265 - phase + 1.0, 2.0) - 1.0;
        color.rgb = mix(color.rgb, vec3(1.0), 0.6 * exp(-delta * delta * 25.0));
    }
    color.a *= cov;
    if (color.a == 0.0) {
        discard;
    }
    fragColor = color * ColorModulator;
}
