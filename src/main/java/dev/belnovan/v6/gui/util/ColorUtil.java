package dev.belnovan.v6.gui.util;

/**
 * Helpers for ARGB int colors. Channels out of 0..255 are clamped, never carried into the next one.
 */
public final class ColorUtil {

	private ColorUtil() {
	}

	public static int argb(int a, int r, int g, int b) {
		return channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
	}

	/** Alpha as 0..255 (unsigned). */
	public static int alpha(int argb) {
		return argb >>> 24;
	}

	/** Replaces the alpha byte; the input may be plain RGB. */
	public static int withAlpha(int color, int alpha) {
		return channel(alpha) << 24 | color & 0xFFFFFF;
	}

	/** Scales the alpha by {@code factor}, keeping RGB. */
	public static int multiplyAlpha(int argb, float factor) {
		return withAlpha(argb, Math.round(alpha(argb) * factor));
	}

	/** Blends each channel, alpha included, from {@code a} at t=0 to {@code b} at t=1. */
	public static int lerp(int a, int b, float t) {
		float k = Easing.clamp(t);
		return argb(mix(a >>> 24, b >>> 24, k), mix(a >> 16 & 0xFF, b >> 16 & 0xFF, k),
				mix(a >> 8 & 0xFF, b >> 8 & 0xFF, k), mix(a & 0xFF, b & 0xFF, k));
	}

	/**
	 * Repeats every 1.0 of t: {@code a} at whole t, {@code b} halfway between, eased like a cosine.
	 * Negative t wraps the same way.
	 */
	public static int loop(int a, int b, float t) {
		float phase = t - (float) Math.floor(t);
		return lerp(a, b, 0.5f - 0.5f * (float) Math.cos(2.0 * Math.PI * phase));
	}

	private static int mix(int from, int to, float t) {
		return Math.round(from + (to - from) * t);
	}

	private static int channel(int value) {
		return Math.clamp(value, 0, 255);
	}
}
