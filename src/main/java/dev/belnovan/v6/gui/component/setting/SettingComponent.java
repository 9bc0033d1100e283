package dev.belnovan.v6.gui.component.setting;

import dev.belnovan.v6.gui.util.Animation;
import dev.belnovan.v6.setting.Setting;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Base of every setting row. Subclasses implement {@link #renderWidget} and may
 * override the interaction hooks. Shared: hover + visibility animation and the
 * "fit" truncation helper.
 */
public abstract class SettingComponent<S extends Setting<?>> {

    protected static final float PAD = 5f;

    protected final S setting;
    protected final Animation hover = new Animation(18f, 0f);
    private final Animation visibility;

    protected float x;
    protected float y;
    protected float width;

    protected SettingComponent(S setting) {
        this.setting = setting;
        this.visibility = new Animation(16f, setting.isVisible() ? 1f : 0f);
    }

    /** The row's own height, before the visibility animation is applied. */
    public abstract float height();

    /** The row's height scaled by the visibility animation, for layout. */
    public float animatedHeight() {
        // Layout height shrinks to 0 as the setting hides, so the rows below slide up.
        return height() * visibility.get();
    }

    public void update(float deltaTime) {
        visibility.target(setting.isVisible()).update(deltaTime);
    }

    public float visibility() {
        return visibility.get();
    }

    public final void render(GuiGraphicsExtractor g, Font font, float x, float y, float width, int mouseX, int mouseY,
            boolean active, float deltaTime, float animationAlpha) {
        // Position is stored on every render. Hit tests in the mouse handlers use the last
        // rendered position.
        this.x = x;
        this.y = y;
        this.width = width;
        // Hover only tracks while active, and it tests the row's full height, not the animated
        // one.
        hover.target(active && isInside(mouseX, mouseY, height())).update(deltaTime);
        renderWidget(g, font, mouseX, mouseY, deltaTime, animationAlpha);
    }

    /** Draw the row at the current x, y and width. */
    protected abstract void renderWidget(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY,
            float deltaTime, float animationAlpha);

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public void mouseDragged(double mouseX, double mouseY) {}

    public void mouseReleased() {}

    /** Whether the point lies within the row's width and the given height. */
    protected boolean isInside(double mouseX, double mouseY, float rowHeight) {
        // The bottom edge is excluded, so stacked rows never both claim the boundary row of
        // pixels.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY < y + rowHeight;
    }

    public boolean indented() {
        return setting.indented();
    }

    /** Ellipsised so text never bleeds past the right edge into the trailing widget. */
    protected static String fit(Font font, String text, float maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        // Clamped at 0 so a very narrow width yields just "..", not a negative length.
        return font.plainSubstrByWidth(text, Math.max(0, (int) maxWidth - font.width("..")))
                + "..";
    }

    public boolean isVisible() {
        // Visible only past the halfway point of the visibility animation.
        return visibility.get() > 0.5f && setting.isVisible();
    }
}
