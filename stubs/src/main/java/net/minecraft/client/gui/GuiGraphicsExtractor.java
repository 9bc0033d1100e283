// Stand-in for Minecraft's GUI extractor: a real pose stack and scissor stack, and a record of what
// a frame drew (texts, sprites, items and the GUI elements of its render state) for a run to read.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    public final GuiRenderState guiRenderState = new GuiRenderState();
    public final ScissorStack scissorStack = new ScissorStack();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final int guiWidth;
    private final int guiHeight;

    public final List<Text> texts = new ArrayList<>();
    public final List<Sprite> sprites = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public Matrix3x2fStack pose() { return pose; }
    public int guiWidth() { return guiWidth; }
    public int guiHeight() { return guiHeight; }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    /**
     * Records the text even with a zero alpha colour, unlike Minecraft, which skips drawing it
     * then.
     */
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        Vector2f at = at(x, y);
        texts.add(new Text(FormattedCharSequence.plain(text), text, at.x, at.y, pose.m00(), color, shadow, scissorStack.peek()));
    }

    /** A plain string is drawn with its section-sign codes, without the bidi reordering of formatted text. */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        text(font, sink -> StringDecomposer.iterateFormatted(text, Style.EMPTY, sink), x, y, color, shadow);
    }

    public void item(ItemStack stack, int x, int y) {
        Vector2f at = at(x, y);
        items.add(new Item(stack, at.x, at.y));
    }

    /**
     * Ignores the pipeline, the UV origin and the texture size and records only the place and
     * size, unlike Minecraft, which samples the texture region they give.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight, int color) {
        Vector2f at = at(x, y);
        sprites.add(new Sprite(texture, at.x, at.y, width * pose.m00(), height * pose.m11(), color));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        Vector2f at = at(x, y);
        sprites.add(new Sprite(sprite, at.x, at.y, width * pose.m00(), height * pose.m11(), -1));
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissorStack.push(new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose));
    }

    public void disableScissor() { scissorStack.pop(); }

    public void nextStratum() { guiRenderState.nextStratum(); }

    public void blurBeforeThisStratum() { guiRenderState.blurBeforeThisStratum(); }

    private Vector2f at(float x, float y) { return pose.transformPosition(x, y, new Vector2f()); }

    /** Stand-in: every text drawn, in order. */
    public List<String> strings() { return texts.stream().map(Text::text).toList(); }

    public record Text(String text, FormattedCharSequence sequence, float x, float y, float scale, int color,
                       boolean shadow, ScreenRectangle scissor) {}

    public record Sprite(Identifier id, float x, float y, float width, float height, int color) {}

    public record Item(ItemStack stack, float x, float y) {}

    /** Scissor areas, each inside the one below it. */
    public static class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        public ScreenRectangle push(ScreenRectangle area) {
            ScreenRectangle top = stack.peek();
            ScreenRectangle clipped = top == null ? area : top.intersection(area);
            if (clipped == null) clipped = new ScreenRectangle(area.left(), area.top(), 0, 0);
            stack.push(clipped);
            return clipped;
        }

        public ScreenRectangle pop() { return stack.pop(); }

        public ScreenRectangle peek() { return stack.peek(); }
    }
}
