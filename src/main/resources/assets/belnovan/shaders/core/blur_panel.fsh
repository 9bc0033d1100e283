#version 330

uniform sampler2D Sampler0; // half-res blurred capture

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

in vec4 tint;
in vec2 local;
in vec2 screenUv;
flat in vec2 halfSize;
flat in float radius;

out vec4 fragColor;

// Signed distance to a rounded box centred on the origin.
float roundBox(vec2 p, vec2 b, float r) {
    r = min(r, min(b.x, b.y));
    vec2 q = abs(p) - b + r;
    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;
}

void main() {
    float cov = clamp(0.5 - roundBox(local, halfSize, radius), 0.0, 1.0);
    if (cov == 0.0) {
        discard;
    }
    // The tint is laid over the blurred backdrop by its own alpha.
    vec3 blurred = texture(Sampler0, screenUv).rgb;
    fragColor = vec4(mix(blurred, tint.rgb, tint.a), cov) * ColorModulator;
}
