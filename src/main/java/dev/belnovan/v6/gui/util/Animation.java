package dev.belnovan.v6.gui.util;

/**
 * A single scalar easing towards a target value - the building block of the GUI's motion system.
 *
 * <p>Spring-free and frame-rate independent: every {@link #update(float)} applies a simple
 * exponential pull, so the same {@code speed} looks the same at 30 and 240 fps. Higher speed settles
 * faster. Animations never overshoot.
 */
public final class Animation {

	private final float speed;
	private float value;
	private float target;

	public Animation(float speed, float initial) {
		this.speed = speed;
		this.value = initial;
		this.target = initial;
	}

	public Animation target(float target) {
		this.target = target;
		return this;
	}

	public Animation target(boolean on) {
		return target(on ? 1f : 0f);
	}

	/** Forces the value instantly (skips any easing). */
	public void snap(float value) {
		this.value = value;
		this.target = value;
	}

	public void update(float deltaSeconds) {
		// 1 - e^(-speed*dt): exponential approach that is identical across framerates and
		// never overshoots; it snaps to the target once close enough.
		float k = 1f - (float) Math.exp(-speed * deltaSeconds);
		this.value += (this.target - this.value) * k;
		if (Math.abs(this.target - this.value) < 0.0005f) {
			this.value = this.target;
		}
	}

	public float get() {
		return value;
	}

	public float target() {
		return target;
	}
}
