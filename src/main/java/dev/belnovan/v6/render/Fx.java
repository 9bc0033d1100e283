/*
 * Fluent builder for one shader effect drawn within a box. of(mode) selects the effect, the
 * setters fill in geometry, timing, parameters, accents and an optional texture, and draw turns
 * the current values into an FxRenderState queued on the GUI render state. draw quantises the size
 * to 1/16 px and the radius and margin to 1/4 px. It computes screen bounds from the current pose
 * and scissor, and it drops the effect when it is empty, nearly transparent, too large or clipped
 * away. The fields persist, so one builder can be drawn repeatedly.
 */
package dev.belnovan.v6.render;

import dev.belnovan.v6.gui.Theme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;

public final class Fx {

    /**
     * FxRenderState encodes the mode as mode/16 in a normal component.
     */
    public static final int AURA = 1;
    public static final int SHOCKWAVE = 2;
    public static final int BURST = 3;
    public static final int SCAN = 4;
    public static final int GLASS = 5;
    public static final int SPOTLIGHT = 6;
    public static final int STREAK = 7;
    public static final int ENERGY = 8;
    public static final int RING = 9;
    public static final int FOIL = 10;
    public static final int LOGO = 11;

    private final int mode;
    private float x;
    private float y;
    private float width;
    private float height;
    private float radius;
    private float margin;
    private float time;
    private float paramA;
    private float paramB;
    /**
     * Alpha defaults to fully opaque and the accents default to the theme colours. A null texture
     * selects the untextured pipeline.
     */
    private float alpha = 1.0f;
    private float seed;
    private int accentA = Theme.ACCENT;
    private int accentB = Theme.ACCENT_2;
    private TextureSetup texture;

    private Fx(int mode) {
        this.mode = mode;
    }

    public static Fx of(int mode) {
        return new Fx(mode);
    }

    public Fx box(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * A circle is the square box of side 2r around the centre.
     */
    public Fx circle(float cx, float cy, float r) {
        return box(cx - r, cy - r, r * 2.0f, r * 2.0f);
    }

    public Fx radius(float radius) {
        this.radius = radius;
        return this;
    }

    public Fx margin(float margin) {
        this.margin = margin;
        return this;
    }

    public Fx time(float time) {
        this.time = time;
        return this;
    }

    public Fx params(float a, float b) {
        this.paramA = a;
        this.paramB = b;
        return this;
    }

    public Fx alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public Fx seed(float seed) {
        this.seed = seed;
        return this;
    }

    public Fx accents(int a, int b) {
        this.accentA = a;
        this.accentB = b;
        return this;
    }

    /**
     * Takes the texture manager entry's view and sampler, which switches drawing to the textured
     * pipeline.
     */
    public Fx texture(Identifier id) {
        AbstractTexture tex = Minecraft.getInstance().getTextureManager().getTexture(id);
        this.texture = TextureSetup.singleTexture(tex.getTextureView(), tex.getSampler());
        return this;
    }

    public void draw(GuiGraphicsExtractor g) {
        // Zero or negative sizes, and alpha at or below 0.002, draw nothing.
        if (this.width <= 0.0f || this.height <= 0.0f || this.alpha <= 0.002f) return;
        // The pose is copied, so later pose changes do not affect the queued element.
        Matrix3x2f pose = new Matrix3x2f(g.pose());
        ScreenRectangle scissor = g.scissorStack.peek();

        int halfW16 = Math.round(this.width * 0.5f * 16.0f);
        int halfH16 = Math.round(this.height * 0.5f * 16.0f);
        // Radius and margin are clamped to 0..255 so each fits one byte of the colour packed in
        // FxRenderState.
        int radius4 = Math.max(0, Math.min(255, Math.round(this.radius * 4.0f)));
        int margin4 = Math.max(0, Math.min(255, Math.round(this.margin * 4.0f)));
        // Half sizes must fit in 15 bits, which limits the half-width to about 2047.9 px.
        if (halfW16 <= 0 || halfH16 <= 0 || halfW16 > 0x7FFF || halfH16 > 0x7FFF) return;

        float cx = this.x + this.width * 0.5f;
        float cy = this.y + this.height * 0.5f;
        // The extents use the quantised values, so the bounds match the corners FxRenderState
        // emits.
        float ex = halfW16 / 16.0f + margin4 / 4.0f;
        float ey = halfH16 / 16.0f + margin4 / 4.0f;
        // Floor and ceil+1 cover the fractional edges. For example, cx 10.5 with ex 4.25 gives x 6
        // and width ceil(8.5)+1 = 10, covering 6..16 around the quad's 6.25..14.75. The result is
        // then widened through the pose.
        ScreenRectangle rect = new ScreenRectangle((int) Math.floor(cx - ex), (int) Math.floor(cy - ey),
                Math.max(1, (int) Math.ceil(ex * 2.0f) + 1), Math.max(1, (int) Math.ceil(ey * 2.0f) + 1))
                .transformMaxBounds(pose);
        // A null intersection means the effect is entirely outside the scissor.
        ScreenRectangle bounds = scissor != null ? scissor.intersection(rect) : rect;
        if (bounds == null) return;

        g.guiRenderState.addGuiElement(new FxRenderState(pose, this.mode, cx, cy,
                halfW16, halfH16, radius4, margin4, this.seed, this.alpha, this.time,
                this.paramA, this.paramB, this.accentA, this.accentB,
                this.texture, scissor, bounds));
    }
}
