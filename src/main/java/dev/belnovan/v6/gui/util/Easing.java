package dev.belnovan.v6.gui.util;

/**
 * Easing curves over 0..1; each maps 0 to 0 and 1 to 1.
 */
public final class Easing {

	private Easing() {
	}

	/** Clamps to 0..1. */
	public static float clamp(float x) {
		return Math.clamp(x, 0f, 1f);
	}

	public static float outCubic(float t) {
		float u = 1f - t;
		return 1f - u * u * u;
	}

	public static float outQuint(float t) {
		float u = 1f - t;
		return 1f - u * u * u * u * u;
	}

	public static float inOutCubic(float t) {
		if (t < 0.5f) {
			return 4f * t * t * t;
		}
		float u = -2f * t + 2f;
		return 1f - u * u * u / 2f;
	}

	/** Overshoots past 1 (by about 10%) before settling back. */
	public static float outBack(float t) {
		final float c1 = 1.70158f;
		final float c3 = c1 + 1f;
		float u = t - 1f;
		return 1f + c3 * u * u * u + c1 * u * u;
	}
}
