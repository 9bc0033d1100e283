package dev.belnovan.v6.gui.util;

/**
 * HSV conversions with every component in 0..1. RGB ints carry no alpha byte.
 */
public final class Hsv {

	private Hsv() {
	}

	/** Returns 0x00RRGGBB, so callers OR in their own alpha. Hue wraps, so 1.25 is 0.25. */
	public static int toRgb(float h, float s, float v) {
		float hue = (h - (float) Math.floor(h)) * 6f;
		// A hue just below a whole number can round up to 6 in float.
		int sector = (int) hue % 6;
		float f = hue - (int) hue;
		float p = v * (1f - s);
		float q = v * (1f - s * f);
		float t = v * (1f - s * (1f - f));
		float r, g, b;
		switch (sector) {
			case 0 -> { r = v; g = t; b = p; }
			case 1 -> { r = q; g = v; b = p; }
			case 2 -> { r = p; g = v; b = t; }
			case 3 -> { r = p; g = q; b = v; }
			case 4 -> { r = t; g = p; b = v; }
			default -> { r = v; g = p; b = q; }
		}
		return Math.round(r * 255f) << 16 | Math.round(g * 255f) << 8 | Math.round(b * 255f);
	}

	/** Returns {h, s, v}, h in [0, 1). Greys have s = 0 and black has v = 0 (both with h = 0). */
	public static float[] fromRgb(int rgb) {
		int r = rgb >> 16 & 0xFF;
		int g = rgb >> 8 & 0xFF;
		int b = rgb & 0xFF;
		int max = Math.max(r, Math.max(g, b));
		int min = Math.min(r, Math.min(g, b));
		float h = 0f;
		if (max != min) {
			float d = max - min;
			if (max == r) h = (g - b) / d;
			else if (max == g) h = 2f + (b - r) / d;
			else h = 4f + (r - g) / d;
			h /= 6f;
			if (h < 0f) h += 1f;
		}
		float s = max == 0 ? 0f : (max - min) / (float) max;
		return new float[] {h, s, max / 255f};
	}
}
