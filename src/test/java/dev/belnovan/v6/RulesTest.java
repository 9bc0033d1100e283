/*
 * Checks the plain rules under settings, version strings and colour helpers, with no world needed.
 * Number settings round to their step and stay in range whatever the input. Mode settings wrap at
 * both ends and refuse unknown names. Version strings compare part by part. Colours wrap their
 * time and hue and clamp their channels.
 */
package dev.belnovan.v6;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonPrimitive;

import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.gui.util.Hsv;
import dev.belnovan.v6.setting.ModeSetting;
import dev.belnovan.v6.setting.NumberSetting;
import dev.belnovan.v6.util.Versions;

import org.junit.jupiter.api.Test;

/** The rules of the settings, versions and colours that the jobs rest on. */
class RulesTest {
    @Test
    void numberSettingSnapsToItsStepAndClampsToItsRange() {
        NumberSetting number = new NumberSetting("Reach", 3, 0, 6, 0.1, "x");
        number.set(2.34);
        assertEquals(2.3, number.get()); // 23 steps of 0.1, with no float drift
        assertEquals("2.3x", number.display());
        // A fraction is of the 0 to 6 range, so 1.5 would be 9 and -0.5 would be -3; the range
        // clamps both to its ends.
        number.setFraction(1.5);
        assertEquals(6, number.get());
        number.setFraction(-0.5);
        assertEquals(0, number.get());
        // Loaded values go through the same clamp, so -7 becomes 0, and a NaN also ends at 0.
        number.fromJson(new JsonPrimitive(-7));
        assertEquals(0, number.get());
        number.fromJson(new JsonPrimitive(Double.NaN));
        assertEquals(0, number.get());
        // signed() puts a plus before positive values; 20 is a whole number of 5-steps, so it
        // shows unchanged.
        assertEquals("+20%", new NumberSetting("Speed", 20, -100, 100, 5, "%").signed().display());
    }

    @Test
    void modeCyclesPastItsEndsAndTakesOnlyItsModes() {
        ModeSetting mode = new ModeSetting("Style", "None", "None", "Glass", "Behind");
        // From the first mode, one step back wraps to the last, and one step on from the last
        // wraps to the first.
        mode.cycle(-1);
        assertEquals("Behind", mode.get());
        mode.cycle(1);
        assertEquals("None", mode.get());
        // A name that is not one of the modes is ignored, so the mode stays at None.
        mode.fromJson(new JsonPrimitive("Frosted"));
        assertTrue(mode.is("None"));
    }

    @Test
    void versionsAreOrdered() {
        // Parts compare as numbers, so 10 is above 9, where text order would put it below.
        assertTrue(Versions.compare("6.10", "6.9") > 0);
        // A leading v and anything after + are dropped, and missing parts count as 0, so these two
        // are equal.
        assertEquals(0, Versions.compare("v6.1+build.7", "6.1.0"));
        assertTrue(Versions.compare("0", "0.0.1") < 0);
        // A pre-release sorts below its release. With equal leading parts the longer pre-release
        // sorts higher, and a numeric part sorts below a text part.
        assertTrue(Versions.compare("6.1-beta", "6.1") < 0);
        assertTrue(Versions.compare("6.1-beta", "6.1-beta.2") < 0);
        assertTrue(Versions.compare("6.1-beta.2", "6.1-beta.rc") < 0);
        // Empty or malformed strings must still compare without throwing.
        assertDoesNotThrow(() -> Versions.compare("", "x..-"));
    }

    @Test
    void coloursLoopForAnyTimeAndClampTheirChannels() {
        int a = 0xFFFF3D6E, b = 0xFF8C5CFF;
        // Time wraps for negative values too: -0.5 lands on b, and -3, a whole number, lands back
        // on a.
        assertEquals(b, ColorUtil.loop(a, b, -0.5f));
        assertEquals(a, ColorUtil.loop(a, b, -3f));
        // Each channel is clamped to 0..255: alpha 300 becomes FF, red -5 becomes 00, green 128 is
        // 80 and blue stays 00.
        assertEquals(0xFF008000, ColorUtil.argb(300, -5, 128, 0));
        // Hue wraps by whole turns, so 7.25 gives the same colour as 0.25.
        assertEquals(Hsv.toRgb(0.25f, 1, 1), Hsv.toRgb(7.25f, 1, 1));
    }
}
