#version 330

uniform sampler2D InSampler;

// Written by BlurCapture: 16 bytes, std140.
layout(std140) uniform BelnovanBlur {
    vec2 Step;    // texture-space offset between taps
    float Radius; // taps each side, at most 48
    float Pad;
};

in vec2 texCoord;

out vec4 fragColor;

// One-dimensional Gaussian along Step; weights normalised.
void main() {
    int n = int(ceil(Radius));
    float sigma = max(Radius * 0.5, 0.5);
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = -n; i <= n; i++) {
        float w = exp(-float(i * i) / (2.0 * sigma * sigma));
        sum += texture(InSampler, texCoord + float(i) * Step) * w;
        total += w;
    }
    fragColor = sum / total;
}
