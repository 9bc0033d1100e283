// Stand-in for Minecraft's maths helpers.
package net.minecraft.util;

public final class Mth {
    public static final float DEG_TO_RAD = (float) Math.PI / 180F;

    private Mth() {}

    /**
     * Exact Math.sin and Math.cos here; Minecraft's Mth reads a lookup table, so the game's values
     * can differ slightly.
     */
    public static float sin(float radians) { return (float) Math.sin(radians); }
    public static float cos(float radians) { return (float) Math.cos(radians); }
    public static int floor(double x) { return (int) Math.floor(x); }
    public static int floor(float x) { return (int) Math.floor(x); }
    public static int ceil(double x) { return (int) Math.ceil(x); }
    public static int clamp(int x, int min, int max) { return Math.min(Math.max(x, min), max); }
    public static float clamp(float x, float min, float max) { return Math.min(Math.max(x, min), max); }
    public static double clamp(double x, double min, double max) { return Math.min(Math.max(x, min), max); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static int square(int x) { return x * x; }
    public static float square(float x) { return x * x; }
    public static double square(double x) { return x * x; }

    /** The angle brought into -180..180. */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360F;
        if (wrapped >= 180F) wrapped -= 360F;
        if (wrapped < -180F) wrapped += 360F;
        return wrapped;
    }

    public static double wrapDegrees(double degrees) {
        double wrapped = degrees % 360.0;
        if (wrapped >= 180.0) wrapped -= 360.0;
        if (wrapped < -180.0) wrapped += 360.0;
        return wrapped;
    }
}
