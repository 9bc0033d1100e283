// Stand-in for Minecraft's Util: the game clock. The stand-in game moves it on each frame, so runs
// are repeatable.
package net.minecraft.util;

public final class Util {
    private static long nanos = 1_000_000_000L;

    private Util() {}

    public static long getNanos() { return nanos; }

    public static long getMillis() { return nanos / 1_000_000L; }

    /** Stand-in: moves the clock on. */
    public static void advance(long nanosPassed) { nanos += nanosPassed; }
}
