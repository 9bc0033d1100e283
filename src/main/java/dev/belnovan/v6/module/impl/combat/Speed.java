package dev.belnovan.v6.module.impl.combat;

import dev.belnovan.v6.setting.NumberSetting;

/**
 * The shared speed setting for combat modules and the conversion of module timings through it.
 *
 * <p>0 keeps a module's own delay, +100 halves it, and negative values stretch it.</p>
 */
public final class Speed {

    public static final double MIN = -75;
    public static final double MAX = 200;

    private static final double TICK_MS = 50.0;

    private Speed() {
    }

    public static NumberSetting setting() {
        return new NumberSetting("Speed", 0, MIN, MAX, 5, "%").signed();
    }

    /** How many times faster than keeping the module's own delay. */
    public static double factor(NumberSetting speed) {
        return 1.0 + speed.getDouble() / 100.0;
    }

    /** A module's own timing, compressed (or stretched) by the setting. */
    public static double time(NumberSetting speed, double ms) {
        return ms / factor(speed);
    }

    /**
     * A click delay in ticks, never more than {@code normal}. At negative speeds the delay is
     * first raised to at least one tick before being stretched.
     */
    public static int clickTicks(NumberSetting speed, double delayMs, int normal) {
        double base = speed.getDouble() < 0 ? Math.max(TICK_MS, delayMs) : delayMs;
        return Math.min(normal, (int) Math.round(time(speed, base) / TICK_MS));
    }
}
