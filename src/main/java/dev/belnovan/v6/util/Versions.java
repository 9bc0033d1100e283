package dev.belnovan.v6.util;

/**
 * Orders version strings such as {@code "6.2"}, {@code "v6.10.1"} or {@code "6.3-beta.2+build.7"}.
 */
public final class Versions {

    private Versions() {
    }

    /**
     * Positive when {@code a} is newer than {@code b}, negative when older, 0 when equal. Never
     * throws: any text gets an order.
     *
     * <p>A leading {@code v} and {@code +build} metadata are ignored. Numbers compare as numbers
     * ("6.10" is newer than "6.9") and missing parts count as 0 ("6.1" equals "6.1.0"), so "0" is
     * older than any release. A pre-release ({@code -beta...}) is older than its release.
     */
    public static int compare(String a, String b) {
        String[] x = split(a);
        String[] y = split(b);
        int release = compareParts(x[0].split("\\."), y[0].split("\\."), true);
        if (release != 0) return release;
        if (x[1] == null || y[1] == null) {
            return x[1] == y[1] ? 0 : x[1] == null ? 1 : -1;
        }
        return compareParts(x[1].split("[.-]"), y[1].split("[.-]"), false);
    }

    /** {release, pre-release or null} */
    private static String[] split(String version) {
        String v = version.strip();
        if (v.startsWith("v") || v.startsWith("V")) v = v.substring(1);
        int plus = v.indexOf('+');
        if (plus >= 0) v = v.substring(0, plus);
        int dash = v.indexOf('-');
        return dash < 0 ? new String[] {v, null} : new String[] {v.substring(0, dash), v.substring(dash + 1)};
    }

    /**
     * With {@code pad}, a missing part counts as 0; without, the shorter list is older when the
     * other starts with it ("beta" before "beta.2").
     */
    private static int compareParts(String[] x, String[] y, boolean pad) {
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            if (!pad && (i >= x.length || i >= y.length)) return Integer.compare(x.length, y.length);
            int c = comparePart(i < x.length ? x[i] : "0", i < y.length ? y[i] : "0");
            if (c != 0) return c;
        }
        return 0;
    }

    private static int comparePart(String x, String y) {
        boolean nx = numeric(x);
        boolean ny = numeric(y);
        if (nx && ny) {
            // Compared as digit strings, so numbers of any length order without parsing; an empty
            // part counts as 0.
            String dx = x.replaceFirst("^0+", "");
            String dy = y.replaceFirst("^0+", "");
            return dx.length() != dy.length() ? Integer.compare(dx.length(), dy.length()) : dx.compareTo(dy);
        }
        // Numbers sort before words, as in "beta.2" before "beta.rc".
        if (nx != ny) return nx ? -1 : 1;
        return x.compareToIgnoreCase(y);
    }

    private static boolean numeric(String part) {
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (c < '0' || c > '9') return false;
        }
        return true;
    }
}
