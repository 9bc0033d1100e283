package dev.belnovan.v6.gui.util;

import dev.belnovan.v6.module.impl.client.GuiShaders;
import dev.belnovan.v6.render.Fx;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The cursor spotlight shared by the glass panels of the GUI: a light effect drawn around a panel
 * that fades in as the cursor approaches it. Only drawn while enabled in {@link GuiShaders}.
 */
public final class CursorLight {

	private static final float REACH = 90f;

	private CursorLight() {
	}

	/**
	 * Renders the spotlight around a panel rect.
	 *
	 * @param cursorX the cursor x position relative to the panel's centre, px
	 * @param cursorY the cursor y position relative to the panel's centre, px
	 * @param alpha animation/open factor (0..1)
	 */
	public static void draw(GuiGraphicsExtractor g, float x, float y, float w, float h, float radius, float cursorX, float cursorY, float alpha) {
		if (alpha <= 0.002f || !GuiShaders.cursorLight()) {
			return;
		}
		// Fade towards the panel's silhouette: full when the cursor is inside, off 90px away.
		float dx = Math.max(Math.abs(cursorX) - w / 2f, 0f);
		float dy = Math.max(Math.abs(cursorY) - h / 2f, 0f);
		float near = 1f - Easing.clamp((float) Math.hypot(dx, dy) / REACH);
		if (near <= 0f) {
			return;
		}
		Fx.of(Fx.SPOTLIGHT).box(x, y, w, h).radius(radius).margin(6f).params(cursorX, cursorY).alpha(alpha * near).draw(g);
	}
}
