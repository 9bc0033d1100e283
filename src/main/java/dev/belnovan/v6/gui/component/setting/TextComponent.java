package dev.belnovan.v6.gui.component.setting;

import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.setting.TextSetting;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * A text input: a button-like box that, while in edit mode, captures typed characters and the
 * backspace key until Enter / Escape. At most one instance is editing at a time - clicking a
 * second field hands focus straight over, no extra click needed.
 */
public final class TextComponent extends SettingComponent<TextSetting> {

	private static @Nullable TextComponent editing;

	public TextComponent(TextSetting setting) {
		super(setting);
	}

	public static void stopEditing() {
		editing = null;
	}

	public static boolean isEditing() {
		return editing != null;
	}

	/** Routes a key press to the active editor. @return {@code true} if the event was consumed. */
	public static boolean handleKey(KeyEvent event) {
		TextComponent target = editing;
		if (target == null) {
			return false;
		}
		int key = event.key();
		String text = target.setting.get();
		if (key == GLFW.GLFW_KEY_BACKSPACE) {
			// Ctrl + Backspace clears the whole field.
			boolean all = (event.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
			if (!text.isEmpty()) {
				target.setting.set(all ? "" : text.substring(0, text.offsetByCodePoints(text.length(), -1)));
			}
			return true;
		}
		if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_ESCAPE) {
			editing = null;
			if (key != GLFW.GLFW_KEY_ESCAPE) {
				target.setting.submit();
			}
			return true;
		}
		// Swallow every other key except right shift so it doesn't fire module hotkeys.
		return key != GLFW.GLFW_KEY_RIGHT_SHIFT;
	}

	/** Routes a typed character to the active editor. @return {@code true} if it was consumed. */
	public static boolean handleChar(CharacterEvent event) {
		TextComponent target = editing;
		if (target == null) {
			return false;
		}
		if (event.isAllowedChatCharacter() && target.setting.get().length() < target.setting.maxLength()) {
			target.setting.set(target.setting.get() + event.codepointAsString());
		}
		return true;
	}

	public void startEditing() {
		KeybindComponent.stopListening();
		editing = this;
	}

	@Override
	public float height() {
		return 15f;
	}

	@Override
	protected void renderWidget(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY, float delta, float alpha) {
		boolean active = editing == this;
		float h = hover.get();

		String title = setting.label();
		Render2D.text(g, font, title, x + PAD, y + 4, ColorUtil.multiplyAlpha(ColorUtil.lerp(Theme.TEXT_DIM, Theme.TEXT, h * 0.6f), alpha));

		String value = setting.get();
		boolean empty = value.isEmpty();
		String label = empty && !active ? setting.hint() : value;

		float boxW = Math.max(36f, this.width - font.width(title) - 14f);
		// Keep the text clear of the box padding and the caret.
		int maxText = (int) (boxW - 12f);
		if (font.width(label) > maxText) {
			label = active
					? font.plainSubstrByWidth(label, maxText, true)
					: font.plainSubstrByWidth(label, maxText - font.width("..")) + "..";
		}

		float ph = 11f;
		float px = x + this.width - boxW - 4f;
		float py = y + (height() - ph) / 2f;
		Render2D.rect(g, px, py, boxW, ph, 4f, ColorUtil.withAlpha(0x000000, Math.round((active ? 90 : 60) * alpha)));
		if (active) {
			// Accent gradient outline while editing, so the focused field stands out.
			Render2D.outlineGradientH(g, px, py, boxW, ph, 4f, 0.75f, ColorUtil.multiplyAlpha(Theme.ACCENT, alpha), ColorUtil.multiplyAlpha(Theme.ACCENT_2, alpha));
		} else {
			Render2D.outline(g, px, py, boxW, ph, 4f, 0.75f, ColorUtil.withAlpha(empty ? 0xFFFFFF : Theme.ACCENT, Math.round((empty ? 40f + 30f * h : 150f) * alpha)));
		}
		Render2D.text(g, font, label, px + 5, py + 2, ColorUtil.multiplyAlpha(empty && !active ? Theme.TEXT_MUTED : Theme.TEXT, alpha));

		// Blinking caret while editing.
		if (active && Util.getMillis() / 500L % 2L == 0L) {
			float cx = px + 5 + font.width(label) + 1f;
			Render2D.rect(g, cx, py + 2, 1f, 7f, 0f, ColorUtil.multiplyAlpha(Theme.TEXT, alpha));
		}
	}

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		if (!isInside(mx, my, height())) {
			return false;
		}
		if (button == 1) {
			setting.set("");
			editing = null;
		} else {
			startEditing();
		}
		return true;
	}
}
