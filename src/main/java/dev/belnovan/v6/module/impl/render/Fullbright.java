package dev.belnovan.v6.module.impl.render;

import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.setting.NumberSetting;

import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public final class Fullbright extends Module {
    private final NumberSetting brightness =
            add(new NumberSetting("Brightness", 100.0, 10.0, 100.0, 5.0, "%"));
    private final NumberSetting fade =
            add(new NumberSetting("Fade", 250.0, 0.0, 1000.0, 50.0, " ms"));

    /**
     * A fadeStart of 0 means no fade has begun, so level() returns the target directly.
     */
    private float fadeFrom;
    private long fadeStart;

    public Fullbright() {
        super("Fullbright", "See clearly in the dark", Category.RENDER);
    }

    @Override
    protected void onEnable() {
        startFade();
    }

    @Override
    protected void onDisable() {
        startFade();
    }

    /**
     * Begins a fade toward the module's new state, from wherever the brightness currently is,
     * so toggling mid-fade never jumps.
     */
    private void startFade() {
        // Reads the level using the old fadeStart before it is overwritten. Reading it after would
        // measure zero elapsed time.
        fadeFrom = level(!isEnabled());
        fadeStart = System.nanoTime();
    }

    /** Effective strength: fade level times the target-brightness percentage. */
    public float strength() {
        return level(isEnabled()) * brightness.getFloat() / 100f;
    }

    /** Fade level (0..1) toward {@code on}, eased with smoothstep; with no fade configured, returns the target. */
    private float level(boolean on) {
        float to = on ? 1f : 0f;
        long fadeMs = fade.getInt();
        // A fade of 0 ms switches instantly.
        if (fadeMs <= 0 || fadeStart == 0) {
            return to;
        }
        // With a 250 ms fade and 62.5 ms elapsed, t = 0.25 and eased = 0.0625 × 2.5 = 0.15625. At
        // t = 0.5, eased is 0.5.
        float t = Mth.clamp((System.nanoTime() - fadeStart) / 1e6f / fadeMs, 0f, 1f);
        float eased = t * t * (3f - 2f * t);
        return fadeFrom + (to - fadeFrom) * eased;
    }

    /** Raises {@code state} toward full brightness by the given strength. */
    public void apply(LightmapRenderState state, float strength) {
        float s = Mth.clamp(strength, 0f, 1f);
        // A zero strength leaves the state exactly as the game computed it.
        if (s <= 0f) {
            return;
        }
        state.nightVisionEffectIntensity = Mth.lerp(s, state.nightVisionEffectIntensity, 1f);
        // JOML's lerp changes the receiver, so a copy is made instead of changing the vector the
        // state held.
        state.nightVisionColor = new Vector3f(state.nightVisionColor).lerp(LightmapRenderStateExtractor.WHITE, s);
        state.ambientColor = new Vector3f(state.ambientColor).lerp(LightmapRenderStateExtractor.WHITE, s);
        state.brightness = Mth.lerp(s, state.brightness, 1f);
        state.darknessEffectScale = Mth.lerp(s, state.darknessEffectScale, 0f);
        state.bossOverlayWorldDarkening = Mth.lerp(s, state.bossOverlayWorldDarkening, 0f);
    }
}
