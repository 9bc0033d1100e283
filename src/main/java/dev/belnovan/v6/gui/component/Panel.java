/*
 * Draws one category's modules as an animated, draggable card and routes mouse input to it. The
 * constructor makes a ModuleButton for each module in the category and keeps the
 * GuiConfig.PanelState object, whose x, y and expanded fields are read by rendering and changed by
 * dragging and right-clicks. Each render call filters the buttons by the lowercase query and
 * advances the expand, hover, lift, scroll and body-height animations. It then draws the card, the
 * header and a clipped, scrollable body. A left press on the header starts a drag, drag moves and
 * clamps the panel, and mouseReleased ends the drag.
 */
package dev.belnovan.v6.gui.component;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.GuiConfig;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.Animation;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.gui.util.CursorLight;
import dev.belnovan.v6.gui.util.Easing;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.module.impl.client.GuiShaders;
import dev.belnovan.v6.render.Fx;
import dev.belnovan.v6.render.Render2D;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** One draggable, collapsible category window. The whole body is a viewport —
 *  modules scroll inside it when they overflow. */
public final class Panel {

    /**
     * Default for the shared static width; setWidth can replace it for all panels.
     */
    public static final float WIDTH = 118;
    /**
     * Header strip height, used by hit tests, clamping and as the top of the body.
     */
    public static final float HEADER = 25;

    /**
     * PADDING is the gap above the first row and below the last. EMPTY_HEIGHT is the body height
     * when no button is visible. DEFAULT_MAX_BODY caps the body until setMaxBody is called.
     */
    private static final float PADDING = 4, EMPTY_HEIGHT = 34, DEFAULT_MAX_BODY = 300;
    private static final Identifier CHEVRON = Belnovan.id("textures/gui/icon/chevron.png");

    private final Category category;
    private final GuiConfig.PanelState state;
    private final List<ModuleButton> buttons = new ArrayList<>();
    private final Animation expand;
    private final Animation headerHover = new Animation(16f, 0);
    private final Animation lift = new Animation(16f, 0);   // 1 while being dragged
    /**
     * Scroll offset in pixels; render re-clamps its target to [0, maxScroll] every frame.
     */
    private final Animation scroll = new Animation(18f, 0);
    /**
     * Snapped each frame to min(content, maxBody); expand then scales it in height().
     */
    private final Animation bodyHeight;
    /** Portion of the appear animation over which the glass scan-line rises. */
    private static final float SCAN_SPAN = 0.75f;

    private final int index;        // stagger slot for the sweep and shader time

    /**
     * Set only by a left press on the header and cleared in mouseReleased.
     */
    private boolean dragging;
    /**
     * Grab point relative to the panel's top-left, so the panel does not jump to the cursor when a
     * drag starts.
     */
    private float dragOffsetX, dragOffsetY;
    /**
     * Always stored lowercased; empty means no filtering.
     */
    private String filter = "";
    private float maxBody = DEFAULT_MAX_BODY;
    /** Panel width, shared by all panels. */
    private static float width = WIDTH;

    public static float width() { return width; }
    public static void setWidth(float w) { width = w; }

    public Panel(Category category, int index) {
        this.category = category;
        this.index = index;
        // Drag and the right-click toggle change this state object in place.
        this.state = GuiConfig.panel(category);
        for (dev.belnovan.v6.module.Module m : ModuleManager.INSTANCE.byCategory(category)) {
            buttons.add(new ModuleButton(m));
        }
        // Starts at the end value, so a saved expanded or collapsed state shows at once without
        // animating.
        this.expand = new Animation(14f, state.expanded ? 1 : 0);
        // targetBodyHeight reads buttons, so it must run after the loop above fills them.
        this.bodyHeight = new Animation(16f, targetBodyHeight());
    }

    public Category category() { return category; }
    public GuiConfig.PanelState state() { return state; }
    public float x() { return state.x; }
    public float y() { return state.y; }

    /** Animated total height (header + body). */
    public float height() { return HEADER + bodyHeight.get() * expand.get(); }

    /**
     * Floors at 120, so setMaxBody(80) gives 120.
     */
    public void setMaxBody(float v) { this.maxBody = Math.max(120, v); }
    /**
     * ROOT locale keeps the case folding the same on every system.
     */
    public void setFilter(String f) { this.filter = f.toLowerCase(Locale.ROOT); }

    /**
     * With no filter this returns the buttons list itself, not a copy. Otherwise the match is a
     * case-insensitive substring, so "sp" keeps "Sprint" and "Speed".
     */
    private List<ModuleButton> visibleButtons() {
        if (filter.isEmpty()) return buttons;
        List<ModuleButton> out = new ArrayList<>();
        for (ModuleButton b : buttons) {
            if (b.module().name().toLowerCase(Locale.ROOT).contains(filter)) out.add(b);
        }
        return out;
    }

    /**
     * Padding on both sides plus a 1 px gap between rows. Three rows of 16 give 8 + 2 + 48 = 58.
     */
    private float contentHeight(List<ModuleButton> list) {
        if (list.isEmpty()) return EMPTY_HEIGHT;
        float total = PADDING * 2 + (list.size() - 1);
        for (ModuleButton b : list) total += b.totalHeight();
        return total;
    }

    /**
     * With maxBody 300, content 58 stays 58 and content 400 is capped to 300.
     */
    private float targetBodyHeight() {
        return Math.min(contentHeight(visibleButtons()), maxBody);
    }

    // --- render ------------------------------------------------------------

    public void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY,
                       float delta, float time, float appear, float fade, boolean topHovered) {
        // Filter first so bodyHeight snaps to the real visible content.
        List<ModuleButton> vb = visibleButtons();
        // Only visible buttons are updated, and before contentHeight reads their totalHeight.
        for (ModuleButton b : vb) b.update(delta);
        // Snapping rather than animating makes filter changes resize the body at once; only expand
        // animates opening and closing.
        bodyHeight.snap(Math.min(contentHeight(vb), maxBody));
        expand.target(state.expanded).update(delta);
        // && binds tighter than ||, so the hover glow needs the top-hovered panel over its header,
        // or any active drag.
        headerHover.target(topHovered && isOverHeader(mouseX, mouseY) || dragging).update(delta);
        lift.target(dragging).update(delta);
        // Overflow beyond the cap: content 400 with maxBody 300 allows 100 px of scroll.
        float maxScroll = Math.max(0, contentHeight(vb) - maxBody);
        // Re-clamping the target catches wheel overshoot and content shrinking under a filter. A
        // target of 150 with maxScroll 100 becomes 100.
        scroll.target(Math.max(0, Math.min(scroll.target(), maxScroll))).update(delta);

        // Springy spawn: start small, dropped and transparent.
        float ease = Easing.outCubic(appear);
        float shown = ease * fade;         // overall opacity
        // Returns only after all animations have advanced, so they keep moving while the panel is
        // invisible.
        if (shown <= 0.002f) return;

        float x = state.x, y = state.y, w = width, h = height();
        float e = expand.get();
        float hov = headerHover.get();
        float lifted = lift.get();
        float r = 8;

        // Appear scan: with shaders on, the card is revealed from the top down.
        boolean gfx = GuiShaders.on();
        // The reveal runs only with shaders on and fade complete. It is done once appear reaches
        // 0.75; appear 0.375 gives scan 0.5.
        float scan = gfx && fade >= 1 ? Easing.clamp(appear / SCAN_SPAN) : 1f;
        boolean grow = scan < 1f;
        float grown = Easing.outCubic(scan);

        g.pose().pushMatrix();
        // Scale runs from 0.90 at appear 0 to 1.0 at appear 1 (fade 1), plus 0.015 while lifted.
        float s = (0.90f + 0.10f * Easing.outBack(appear))
                * (0.97f + 0.03f * fade) + 0.015f * lifted;     // snappier pop + lift kick
        // At appear 0 the card sits 22 px lower. A full fade-out adds 10 px, and dragging raises
        // it 1.5 px.
        float rise = (1f - Easing.outQuint(appear)) * 22 + (1f - fade) * 10 - lifted * 1.5f;
        // Translate, scale, translate back scales about the card centre, shifted down by rise.
        g.pose().translate(x + w / 2, y + h / 2 + rise);
        g.pose().scale(s, s);
        g.pose().translate(-(x + w / 2), -(y + h / 2));

        // Drop shadow — deepens while lifted.
        Render2D.shadow(g, x, y + 4 + lifted * 4, w, h, r, 14 + lifted * 8,
                ColorUtil.multiplyAlpha(Theme.SHADOW, shown * grown * grown));
        // Accent rim-glow behind the card (hover + drag intensify it).
        float glowStr = Math.max(hov * 0.6f, lifted);
        // Hover alone reaches at most 0.6 of the glow; a drag gives the full glow.
        if (glowStr > 0.01f) {
            Render2D.glowGradientH(g, x, y, w, h, r, 10,
                    ColorUtil.withAlpha(Theme.ACCENT, Math.round(70 * glowStr * shown)),
                    ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(70 * glowStr * shown)));
        }
        // Frosted glass body — clipped to the scan progress while it appears.
        if (grow) Render2D.pushClip(g, x - 40, y - 40, w + 80, 40 + h * grown);
        // The clip pushed for the reveal reaches 40 px past the sides and top, and down to h *
        // grown. It is popped in the grow block at the end.
        Render2D.gradientV(g, x, y, w, h, r,
                ColorUtil.multiplyAlpha(Theme.PANEL_TOP, shown),
                ColorUtil.multiplyAlpha(Theme.PANEL_BOTTOM, shown));
        // Glossy highlight sheet along the top edge (brighter on hover).
        Render2D.gradientV(g, x, y, w, Math.min(h, HEADER + r), r,
                ColorUtil.withAlpha(Theme.PANEL_GLOSS, Math.round(ColorUtil.alpha(Theme.PANEL_GLOSS) * (1f + hov) * shown)),
                ColorUtil.withAlpha(Theme.PANEL_GLOSS, 0));

        // A per-index time offset keeps each panel's glass pattern out of step. CursorLight gets
        // the mouse relative to the card centre, divided by s to undo the pose scale.
        if (gfx) {
            // Frosted interior shader.
            Fx.of(Fx.GLASS).box(x, y, w, h).radius(r).time(time + index * 3.7f)
              .params(hov, 0).alpha(shown).draw(g);
            // The cursor's own halo — a light that follows the pointer.
            CursorLight.draw(g, x, y, w, h, r, (mouseX - (x + w / 2)) / s,
                    (mouseY - (y + h / 2 + rise)) / s, shown);
        }

        // Sweeping accent border + quiet base outline. The border is brighter
        // while the panel is still appearing.
        Render2D.outline(g, x, y, w, h, r, 0.75f, ColorUtil.multiplyAlpha(Theme.BORDER, shown));
        // Border alpha runs from 150 up to 255. With ease 1, no glow and shown 1 it is 150; at
        // ease 0 it is 255 * shown.
        int ra = Math.min(255, Math.round((150 + 105 * Math.max(glowStr, 1f - ease)) * shown));
        Render2D.sweepOutline(g, x, y, w, h, r, 1f,
                ColorUtil.withAlpha(Theme.ACCENT, ra),
                ColorUtil.withAlpha(Theme.ACCENT_2, ra),
                time * 0.35f + index * 0.33f + ease);

        // count is the visible count, so the badge shows the number of matches while filtering.
        renderHeader(g, font, x, y, w, shown, hov, e, vb.size(), time);

        // The body is skipped once the panel is almost fully collapsed.
        if (e > 0.002f) {
            // bodyH follows the animated height, so the body shrinks during collapse, and a fades
            // its contents with expansion.
            float bodyY = y + HEADER, bodyH = h - HEADER, a = shown * e;
            float m = 8;
            // Divider in two halves, each fading from a transparent end to the mid accent colour
            // at the centre.
            Render2D.gradientH(g, x + m, bodyY - 0.5f, (w - m * 2) * 0.5f, 1, 0,
                    ColorUtil.withAlpha(Theme.ACCENT, 0),
                    ColorUtil.withAlpha(ColorUtil.lerp(Theme.ACCENT, Theme.ACCENT_2, 0.5f), Math.round(150 * a)));
            Render2D.gradientH(g, x + m + (w - m * 2) * 0.5f, bodyY - 0.5f, (w - m * 2) * 0.5f, 1, 0,
                    ColorUtil.withAlpha(ColorUtil.lerp(Theme.ACCENT, Theme.ACCENT_2, 0.5f), Math.round(150 * a)),
                    ColorUtil.withAlpha(Theme.ACCENT_2, 0));

            // The clip is inset half a pixel at top and bottom to keep rows off the divider.
            // Math.max stops a negative height while collapsing.
            Render2D.pushClip(g, x, bodyY + 0.5f, w, Math.max(0, bodyH - 1));

            if (vb.isEmpty()) {
                String msg = filter.isEmpty() ? "No modules yet" : "No matches";
                float msgY = bodyY + 13;
                float tw = font.width(msg);
                float cx = x + w / 2;
                // accent dots around the muted caption
                Render2D.circle(g, cx - tw / 2 - 6, msgY + 3.5f, 1.5f, ColorUtil.multiplyAlpha(ColorUtil.withAlpha(Theme.ACCENT, 160), a));
                Render2D.circle(g, cx + tw / 2 + 6, msgY + 3.5f, 1.5f, ColorUtil.multiplyAlpha(ColorUtil.withAlpha(Theme.ACCENT_2, 160), a));
                Render2D.centeredText(g, font, msg, cx, msgY, ColorUtil.multiplyAlpha(Theme.TEXT_MUTED, a));
            } else {
                // Rows start scrolled up by the current offset.
                float cy = bodyY + PADDING - scroll.get();
                // Buttons take hover and click state only when this is the top panel and not being
                // dragged.
                boolean canClick = topHovered && !dragging;
                int vi = 0;
                for (ModuleButton b : vb) {
                    float mh = b.totalHeight();
                    // Modules slide in from the left, staggered by row.
                    float rowIn = Easing.outCubic(Easing.clamp((appear - 0.10f - 0.04f * Math.min(vi, 10)) / 0.50f));
                    // Row vi starts sliding in at appear 0.10 + 0.04 * min(vi, 10) and takes 0.50,
                    // so row 0 ends at 0.60 and rows from 10 on end at 1.0. Rows outside the body
                    // are skipped, but cy still advances.
                    if (cy + mh >= bodyY && cy <= bodyY + bodyH && rowIn > 0.002f) {
                        boolean slid = rowIn < 1f;
                        // Slides the row up to 10 px in from the left.
                        if (slid) { g.pose().pushMatrix(); g.pose().translate(-(1f - rowIn) * 10, 0); }
                        b.render(g, font, x + PADDING, cy, w - PADDING * 2,
                                mouseX, mouseY, canClick, bodyY, bodyY + bodyH, delta, time, a * rowIn);
                        if (slid) g.pose().popMatrix();
                    }
                    // The 1 px gap matches the list.size() - 1 term in contentHeight.
                    cy += mh + 1;
                    vi++;
                }
                // The track is shown only when the content overflows by more than half a pixel.
                if (maxScroll > 0.5f) {     // scroll indicator
                    float trackY = bodyY + PADDING, trackH = bodyH - PADDING * 2;
                    float totalContent = contentHeight(vb);
                    // The thumb is proportional to the visible share, with a floor of 14. Body 300
                    // gives track 292, and with content 400 the thumb is 292 * 292 / 400 ≈ 213.
                    float thumbH = Math.max(14, trackH * trackH / totalContent);
                    // The thumb moves with the scroll fraction across the free track length.
                    float thumbY = trackY + (trackH - thumbH) * (scroll.get() / maxScroll);
                    Render2D.rect(g, x + w - 2.5f, trackY, 1.5f, trackH, 0.75f,
                            ColorUtil.withAlpha(0xFFFFFF, Math.round(14 * a)));
                    Render2D.gradientV(g, x + w - 2.5f, thumbY, 1.5f, thumbH, 0.75f,
                            ColorUtil.multiplyAlpha(Theme.ACCENT, a),
                            ColorUtil.multiplyAlpha(Theme.ACCENT_2, a));
                }
            }
            // Pops the body clip pushed above.
            Render2D.popClip(g);
        }
        // Pops the reveal clip pushed before the glass body, then draws the scan line unclipped.
        if (grow) {
            Render2D.popClip(g);
            // Scan-line effect drawn over the card while it appears.
            Fx.of(Fx.SCAN).box(x, y, w, h).radius(r).margin(6).time(time)
              .params(grown, 0).alpha(shown).draw(g);
        }
        g.pose().popMatrix();
    }

    /**
     * Lays out the icon chip and name from the left, and the count badge and chevron from the
     * right.
     */
    private void renderHeader(GuiGraphicsExtractor g, Font font, float x, float y, float w,
                              float shown, float hov, float e, int count, float time) {
        // The chip is centred vertically: (25 - 15) / 2 = 5 px down.
        float chip = 15, chipX = x + 6, chipY = y + (HEADER - chip) / 2f;
        // icon chip: accent gradient tile, glowing on hover
        Render2D.glowGradientH(g, chipX, chipY, chip, chip, 4.5f, 5,
                ColorUtil.withAlpha(Theme.ACCENT, Math.round((40 + 60 * hov) * shown)),
                ColorUtil.withAlpha(Theme.ACCENT_2, Math.round((40 + 60 * hov) * shown)));
        Render2D.gradientH(g, chipX, chipY, chip, chip, 4.5f,
                ColorUtil.multiplyAlpha(ColorUtil.lerp(Theme.ACCENT, 0xFF000000, 0.15f), shown),
                ColorUtil.multiplyAlpha(ColorUtil.lerp(Theme.ACCENT_2, 0xFF000000, 0.15f), shown));
        Render2D.gradientV(g, chipX, chipY, chip, chip, 4.5f,
                ColorUtil.withAlpha(0xFFFFFF, Math.round(60 * shown)), ColorUtil.withAlpha(0xFFFFFF, 0));
        Render2D.icon(g, category.icon(), chipX + 3, chipY + 3, chip - 6, ColorUtil.multiplyAlpha(Theme.TEXT, shown));

        // Centres text of an assumed 8 px height in the header.
        float textY = y + (HEADER - 8) / 2f;
        Render2D.text(g, font, category.displayName(), chipX + chip + 6, textY,
                ColorUtil.multiplyAlpha(Theme.TEXT, shown));

        // module-count badge + chevron
        String cnt = String.valueOf(count);
        // The badge is at least 13 px wide, else text width plus 4 px on each side.
        float badgeW = Math.max(13, font.width(cnt) + 8), badgeH = 11, chev = 7;
        // From the right edge: an 8 px margin, the 7 px chevron, a 5 px gap, then the badge.
        float chevX = x + w - 8 - chev;
        float badgeX = chevX - 5 - badgeW, badgeY = y + (HEADER - badgeH) / 2f;
        Render2D.rect(g, badgeX, badgeY, badgeW, badgeH, badgeH / 2f, ColorUtil.withAlpha(0xFFFFFF, Math.round(14 * shown)));
        Render2D.centeredText(g, font, cnt, badgeX + badgeW / 2 + 0.5f, badgeY + 2, ColorUtil.multiplyAlpha(Theme.TEXT_DIM, shown));

        // e = 0.5 gives a rotation of -π/4.
        float rot = (1f - e) * (-(float) (Math.PI / 2));   // down when expanded, right when collapsed
        int chevColor = ColorUtil.multiplyAlpha(ColorUtil.lerp(Theme.TEXT_MUTED, Theme.TEXT, hov), shown);
        Render2D.icon(g, CHEVRON, chevX, y + (HEADER - chev) / 2f, chev, rot, chevColor);
    }

    // --- input -------------------------------------------------------------

    public boolean isInside(double mx, double my) {
        // Uses the animated height, so the hit area shrinks with collapse. Edges are inclusive.
        return mx >= state.x && mx <= state.x + width && my >= state.y && my <= state.y + height();
    }

    public boolean isOverHeader(double mx, double my) {
        return mx >= state.x && mx <= state.x + width && my >= state.y && my <= state.y + HEADER;
    }

    /**
     * Header presses are consumed for every button, even ones that do nothing.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        if (isOverHeader(mx, my)) {
            if (button == 0) {
                dragging = true;
                dragOffsetX = (float) (mx - state.x);
                dragOffsetY = (float) (my - state.y);
            } else if (button == 1) {
                // right-click toggles the body
                state.expanded = !state.expanded;
            }
            return true;
        }
        // While mostly collapsed, body presses are consumed without reaching the buttons.
        if (isInside(mx, my) && expand.get() < 0.5f) return true;
        if (isInside(mx, my)) {
            // Only visible buttons are offered the press, and the first that handles it stops the
            // loop.
            for (ModuleButton b : visibleButtons()) if (b.mouseClicked(mx, my, button)) return true;
            return true;    // consume clicks on the panel body
        }
        // Reached only when the press is outside the panel, so this returns false.
        return isInside(mx, my);
    }

    /**
     * Notifies every button, including ones hidden by the filter.
     */
    public void mouseReleased() {
        dragging = false;
        for (ModuleButton b : buttons) b.mouseReleased();
    }

    /**
     * Forwards to every button whether or not this panel is being dragged.
     */
    public void dragContent(double mx, double my) {
        for (ModuleButton b : buttons) b.mouseDragged(mx, my);
    }

    public boolean isDragging() { return dragging; }

    /**
     * Does nothing without an active header drag. The new position keeps the grab point under the
     * cursor and is then clamped.
     */
    public void drag(double mx, double my, float screenW, float screenH) {
        if (!dragging) return;
        state.x = (float) mx - dragOffsetX;
        state.y = (float) my - dragOffsetY;
        clampTo(screenW, screenH);
        state.placed = true;
        state.custom = true;
    }

    public boolean mouseScrolled(double mx, double my, double amount) {
        // Only the area below the header scrolls. Each wheel unit moves 18 px, and a positive
        // amount lowers the target; render clamps it.
        if (isInside(mx, my) && my >= state.y + HEADER) {
            scroll.target(scroll.target() - (float) amount * 18);
            return true;
        }
        return false;
    }

    /** Keeps the panel header on-screen. */
    public void clampTo(float screenW, float screenH) {
        // Keeps a 2 px margin; on an 800 px screen x is capped at 800 - 118 - 2 = 680. Only the
        // header is kept in view vertically, so the body can hang below the screen.
        state.x = Math.max(2, Math.min(state.x, screenW - width - 2));
        state.y = Math.max(2, Math.min(state.y, screenH - HEADER - 2));
    }
}
