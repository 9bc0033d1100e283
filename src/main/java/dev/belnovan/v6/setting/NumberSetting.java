package dev.belnovan.v6.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * A number on a slider from min to max in whole steps, shown with a unit suffix.
 *
 * <p>Every write, loading included, snaps the value to its step and clamps it to the range.
 */
public final class NumberSetting extends Setting<Double> {

    private final double min;
    private final double max;
    private final double step;
    /** Appended as is, so a unit that needs a space carries it: {@code " ms"} but {@code "%"}. */
    private final String suffix;
    /** Decimals shown: those of the step, so 0.1 shows one and 5 shows none. */
    private final int decimals;
    private boolean signed;

    public NumberSetting(String name, double defaultValue, double min, double max, double step, String suffix) {
        super(name, defaultValue);
        this.min = min;
        this.max = max;
        this.step = step;
        this.suffix = suffix;
        this.decimals = Math.max(0, BigDecimal.valueOf(step).stripTrailingZeros().scale());
    }

    /** Shows positive values with a leading {@code +}. */
    public NumberSetting signed() {
        this.signed = true;
        return this;
    }

    @Override
    public void set(Double value) {
        // Counted in whole steps and multiplied as decimals, so 23 steps of 0.1 give 2.3 rather
        // than 2.3000000000000003.
        double snapped = BigDecimal.valueOf(step).multiply(BigDecimal.valueOf(Math.round(value / step))).doubleValue();
        super.set(Math.clamp(snapped, min, max));
    }

    public double getDouble() {
        return value;
    }

    public float getFloat() {
        return value.floatValue();
    }

    public int getInt() {
        return (int) Math.round(value);
    }

    /** Position of the value in its range, 0 at min and 1 at max. */
    public double fraction() {
        return (value - min) / (max - min);
    }

    /** Sets the value at a slider position; positions past either end count as that end. */
    public void setFraction(double fraction) {
        set(min + Math.clamp(fraction, 0.0, 1.0) * (max - min));
    }

    /** The value as the slider shows it, e.g. {@code "+20%"}, {@code "250 ms"} or {@code "2.5x"}. */
    public String display() {
        String number = String.format(Locale.ROOT, "%." + decimals + "f", value);
        return (signed && value > 0 ? "+" : "") + number + suffix;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }

    /**
     * A non-finite number keeps the current value. Anything else is snapped and clamped, which
     * also brings migrated values back into range.
     */
    @Override
    public void fromJson(JsonElement json) {
        double loaded = json.getAsDouble();
        if (Double.isFinite(loaded)) set(loaded);
    }
}
