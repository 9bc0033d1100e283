package dev.belnovan.v6.gui.component;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.component.setting.BlockListComponent;
import dev.belnovan.v6.gui.component.setting.BoolComponent;
import dev.belnovan.v6.gui.component.setting.ColorComponent;
import dev.belnovan.v6.gui.component.setting.KeybindComponent;
import dev.belnovan.v6.gui.component.setting.ModeComponent;
import dev.belnovan.v6.gui.component.setting.SettingComponent;
import dev.belnovan.v6.gui.component.setting.SliderComponent;
import dev.belnovan.v6.gui.component.setting.TextComponent;
import dev.belnovan.v6.gui.util.Animation;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.module.impl.client.GuiShaders;
import dev.belnovan.v6.render.Fx;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.setting.BlockListSetting;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.ColorSetting;
import dev.belnovan.v6.setting.KeybindSetting;
import dev.belnovan.v6.setting.ModeSetting;
import dev.belnovan.v6.setting.NumberSetting;
import dev.belnovan.v6.setting.Setting;
import dev.belnovan.v6.setting.TextSetting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * One module row in the ClickGUI.
 *
 * <ul>
 *   <li>Its vertical size comes from {@link #totalHeight()}, so it grows when expanded.</li>
 *   <li>The <em>enabled</em> state is a soft two-tone gradient card with a glowing
 *       left bar. The hover highlight is a separate wash drawn on top.</li>
 *   <li>A single accent <em>dot</em> carries the at-a-glance state (grey → accent).</li>
 *   <li>Long names shrink and are then truncated with an ellipsis.</li>
 * </ul>
 *
 * <p>A row is {@link #rowHeight()} tall; expanding the module reveals its settings
 * below it inside the same card, their combined height giving {@link #totalHeight()}.
 */
public final class ModuleButton {

    public static final float HEIGHT = 17f;
    /**
     * Shared by every button, so setRowHeight resizes all rows at once. Hover, click and layout
     * all measure against it.
     */
    private static float rowHeight = HEIGHT;       // drives the whole panel's look
    private static final float SETTINGS_PAD_TOP = 3f;
    private static final float SETTINGS_PAD_BOTTOM = 3f;

    /** Chevron icon; rotated with the expand animation. */
    private static final Identifier CHEVRON = Belnovan.id("textures/gui/icon/chevron.png");

    /** How far the name shifts right when the module is enabled. */

    private static final float NAME_GAP = 3f;

    /** How far the name may shrink before it is truncated instead. */
    private static final float MIN_NAME_SCALE = 0.85f;

    private final Module module;
    private final List<SettingComponent<?>> components = new ArrayList<>();

    private final Animation hover = new Animation(18f, 0f);
    private final Animation enabled;
    private final Animation expand = new Animation(14f, 0f);

    public static float rowHeight() {
        return rowHeight;
    }

    public static void setRowHeight(float height) {
        rowHeight = height;
    }

    private boolean expanded;

    private float x, y, width;
    private float clipTop;
    private float clipBottom;

    public ModuleButton(Module module) {
        this.module = module;
        // Starts at the module's current state so already-enabled modules don't fade in when the
        // GUI opens.
        this.enabled = new Animation(13f, module.isEnabled() ? 1f : 0f);

        for (Setting<?> s : module.settings()) {
            SettingComponent<?> c = create(s);
            if (c != null) components.add(c);
        }
    }

    /**
     * Unmatched setting types return null and get no row. hasSettings and the drawer count only
     * settings that got a component.
     */
    private static SettingComponent<?> create(Setting<?> s) {
        if (s instanceof BoolSetting b)   return new BoolComponent(b);
        if (s instanceof NumberSetting n) return new SliderComponent(n);
        if (s instanceof ColorSetting c)  return new ColorComponent(c);
        if (s instanceof BlockListSetting bl) return new BlockListComponent(bl);
        if (s instanceof KeybindSetting k) return new KeybindComponent(k);
        if (s instanceof ModeSetting m)   return new ModeComponent(m);
        if (s instanceof TextSetting t)   return new TextComponent(t);
        return null;
    }

    public Module module() {
        return module;
    }
    public boolean hasSettings() {
        return !components.isEmpty();
    }

    /** Full height of the settings drawer, including its top and bottom padding. */
    private float settingsHeight() {
        // Uses animated heights, so children that are hiding out shrink the drawer smoothly rather
        // than leaving a gap.
        float h = 0;
        for (SettingComponent<?> c : components) h += c.animatedHeight();
        return h + SETTINGS_PAD_TOP + SETTINGS_PAD_BOTTOM;
    }

    public float totalHeight() {
        float e = expand.get();
        // Below 0.001 the drawer snaps shut. Example: rowHeight 17, children 40 plus 6 padding,
        // half expanded gives 17 + 46 * 0.5 = 40.
        return e <= 0.001f ? rowHeight : rowHeight + settingsHeight() * e;
    }

    public void update(float delta) {
        // A module without settings never opens, even though a middle click sets expanded to true.
        expand.target(expanded && hasSettings()).update(delta);
        for (SettingComponent<?> c : components) c.update(delta);
    }

    public void render(GuiGraphicsExtractor g, Font f, float x, float y, float w, int mx, int my,
                       boolean listHover, float clipTop, float clipBottom, float frame, float time, float alpha) {
        // Geometry is kept from the last frame so mouseClicked tests against where the row was
        // actually drawn. Before the first render it is all zero.
        this.x = x;
        this.y = y;
        this.width = w;
        this.clipTop = clipTop;
        this.clipBottom = clipBottom;

        // Hover covers only the header row, not the drawer, and only within the visible scroll
        // band.
        boolean hoverOn = listHover && mx >= x && mx <= x + w && my >= y && my < y + rowHeight
                && my >= clipTop && my <= clipBottom;
        hover.target(hoverOn).update(frame);
        enabled.target(module.isEnabled()).update(frame);
        final float h = hover.get();
        final float e = enabled.get();
        final float exp = expand.get();

        // ── Row card ──────────────────────────────────────────────
        final float r = 5f;

        // The expanded drawer gets the same softer card treatment instead of
        // looking like an unrelated box under the module button.
        if (exp > 0.002f) {
            // The drawer card spans the header row as well, so row and settings read as one card.
            float drawerH = totalHeight();
            Render2D.rect(g, x, y, w, drawerH, r, ColorUtil.withAlpha(0x000000, Math.round(70f * exp * alpha)));
            Render2D.outline(g, x, y, w, drawerH, r, 0.75f, ColorUtil.withAlpha(0xFFFFFF, Math.round(16f * exp * alpha)));
        }

        // Enabled card: a shader or gradient fill + a glowing left bar.
        if (e > 0.005f) {
            if (GuiShaders.on()) {
                // The name hash adds a per-module phase of 0 to about 44 so enabled rows don't
                // animate in lockstep.
                Fx.of(Fx.ENERGY).box(x, y, w, rowHeight)
                        .radius(r)
                        .time(time + (module.name().hashCode() & 0xFF) * 0.173f)
                        .params(e, 0f)
                        .alpha(alpha)
                        .draw(g);
            } else {
                Render2D.gradientH(g, x, y, w, rowHeight, r,
                        ColorUtil.withAlpha(Theme.ACCENT, Math.round(70f * e * alpha)),
                        ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(28f * e * alpha)));
            }
            // The bar is inset 5 px top and bottom; at the default height of 17 it is 7 px tall.
            Render2D.shadow(g, x + 3, y + 5, 2, rowHeight - 10, 1f, 4f,
                    ColorUtil.withAlpha(Theme.ACCENT, Math.round(150f * e * alpha)));
            Render2D.rect(g, x + 3, y + 5, 2, rowHeight - 10, 1f,
                    ColorUtil.withAlpha(ColorUtil.lerp(Theme.ACCENT, Theme.TEXT, 0.15f), Math.round(255f * e * alpha)));
        }

        // Hover wash.
        if (h > 0.005f) {
            Render2D.rect(g, x, y, w, rowHeight, r, ColorUtil.multiplyAlpha(Theme.ROW_HOVER, h * alpha));
        }

        // ── Right-lane icons: accent (enabled) | chevron | keybind ───
        final float rightEdge = x + w - 8f;
        // Reserves a wider lane when the chevron is drawn.
        final float nameLimit = hasSettings() ? (rightEdge - 12f) : (rightEdge - 4f);

        // ── Keybind (only when bound) — small pill ──────
        String kb = null;
        float kbW = 0f, kbX = 0f;
        if (module.keybind().isBound()) {
            kb = module.keybind().display();
            // Labels wider than 34 px are cut to 30 px and get "..".
            if (f.width(kb) > 34) kb = f.plainSubstrByWidth(kb, 30) + "..";
            kbW = f.width(kb) + 6f;                 // tight padding
            // The pill ends 16 px left of the dot, leaving the chevron slot at rightEdge - 12
            // clear.
            kbX = rightEdge - 16f - kbW;
        }
        // With a keybind, the name stops at the pill instead of the icon lane.
        float nameR = kb != null ? kbX : nameLimit;

        // ── Name — shrinks to fit up to MIN_NAME_SCALE, then truncates ──────
        final float textX = x + 8f + NAME_GAP * e;
        int te = ColorUtil.lerp(Theme.TEXT_DIM, Theme.TEXT, Math.max(e, Math.max(h * 0.7f, exp * 0.7f)));
        // Centred on the assumption that a text line is 8 px tall.
        drawName(g, f, module.name(), textX, y + (rowHeight - 8f) / 2f,
                nameR - NAME_GAP - (x + 11f), ColorUtil.multiplyAlpha(te, alpha));

        // ── Enabled state: a tiny dot — accent and glowing while on, muted grey
        //    while off. ─────────────────────────────
        int dot = ColorUtil.lerp(ColorUtil.withAlpha(Theme.TEXT_MUTED, 120), Theme.ACCENT, e);
        if (e > 0.005f) Render2D.shadow(g, rightEdge - 1.5f, y + rowHeight / 2f - 1.5f, 3f, 3f, 1.5f, 3f,
                ColorUtil.withAlpha(Theme.ACCENT, Math.round(140f * e * alpha)));
        Render2D.circle(g, rightEdge, y + rowHeight / 2f, 1.5f, ColorUtil.multiplyAlpha(dot, alpha));

        // ── Keybind pill ──────────────────
        if (kb != null) {
            float pillH = 10f;
            float ky = y + (rowHeight - pillH) / 2f;
            Render2D.rect(g, kbX, ky, kbW, pillH, 3f, ColorUtil.withAlpha(0xFFFFFF, Math.round(14f * alpha)));
            Render2D.text(g, f, kb, kbX + 3f, ky + 1f, ColorUtil.multiplyAlpha(Theme.TEXT_MUTED, alpha));
        }

        // ── Chevron — rotates with the expand animation. ──
        // It sits at x+width-20 (a fixed slot) so it doesn't overlap the name
        // and the dot stays the one accent mark.
        if (hasSettings()) {
            final float cs = 6f;
            // Unrotated when expanded; turned a quarter turn back when collapsed.
            final float rot = (1f - exp) * (-(float) Math.PI / 2f);
            int cc = ColorUtil.multiplyAlpha(ColorUtil.lerp(Theme.TEXT_MUTED, Theme.TEXT, Math.max(h, exp)), alpha);
            Render2D.icon(g, CHEVRON, rightEdge - 12f, y + (rowHeight - cs) / 2f, cs, rot, cc);
        }

        // ── Expanded settings ─────────────────────────────────────
        if (exp > 0.002f) {
            float top = y + rowHeight;
            float drawerH = totalHeight() - rowHeight;
            // the children fade with the expansion; one scissor keeps the motion from leaking out
            // when a module first expands inside its scroll viewport.
            Render2D.pushClip(g, x, top, w, drawerH);
            // Hidden children still advance cy by their animated height, so collapsing siblings
            // slide rather than jump.
            float cy = top + SETTINGS_PAD_TOP;
            for (SettingComponent<?> c : components) {
                float ca = c.visibility();
                if (ca > 0.002f) {
                     // Clamped to both the scroll viewport and the drawer, so children below the
                     // fold don't light up.
                     boolean childHover = listHover && my >= Math.max(clipTop, top)
                           && my <= Math.min(clipBottom, top + drawerH);
                    float indent = c.indented() ? 7f : 0f;
                    if (indent > 0f) {
                        // thin accent guide for indented children
                        Render2D.rect(g, x + 6f, cy + 2f, 1f, Math.max(0f, c.animatedHeight() - 4f), 0f,
                                ColorUtil.withAlpha(Theme.ACCENT, Math.round(70f * alpha * exp * ca)));
                    }
                    // Children only react to hover above 0.9 expansion, the same threshold
                    // mouseClicked uses.
                    c.render(g, f, x + 2f + indent, cy, w - 4f - indent, mx, my,
                          childHover && exp > 0.9f, frame, alpha * exp * ca);
                }
                 cy += c.animatedHeight();
            }
             Render2D.popClip(g);
        }
    }

    /**
     * Draw the module name into (x, y, maxW): measured whole first; if it is too
     * wide it shrinks about its vertical centre to at most {@link #MIN_NAME_SCALE},
     * and only past that is it truncated with an ellipsis (counted in final px,
     * so it never overflows after the downscale).
     */
    private static void drawName(GuiGraphicsExtractor g, Font f, String name,
                                 float x, float y, float maxW, int color) {
        float need = f.width(name);
        // With no room at all the full name is drawn unscaled.
        if (need <= maxW || maxW <= 0) {
            Render2D.text(g, f, name, x, y, color);
            return;
        }
        // Example: need 100 and maxW 90 scales to 0.9 and fits. maxW 80 stops at 0.85, and 85 > 80
        // leads to truncation.
        float s = Math.max(MIN_NAME_SCALE, maxW / need);
        String shown = name;
        if (need * s > maxW) {                          // even at the min scale it doesn't fit → truncate
            // Budget in unscaled px: at s 0.85 and maxW 80, (int)(80 / 0.85) = 94 minus the
            // ellipsis width.
            int fitPx = Math.max(0, (int) (maxW / s) - f.width(".."));
            shown = f.plainSubstrByWidth(name, fitPx).stripTrailing() + "..";
        }
        g.pose().pushMatrix();
        // Shifts down by half the lost height so the text stays centred: at 0.85 that is 0.6 px.
        g.pose().translate(x, y + 8f * (1f - s) * 0.5f);
        g.pose().scale(s, s);
        Render2D.text(g, f, shown, 0, 0, color);
        g.pose().popMatrix();
    }

    /** True if the cursor's y is inside this button's visible (unclipped) band. */
    private boolean visibleY(double my) {
        return my >= clipTop && my <= clipBottom;
    }

    public boolean mouseClicked(double mx, double my, int button) {
        if (mx < x || mx > x + width || !visibleY(my)) return false;

        // Header row: L toggle · R expand · M listen to bind.
        if (my >= y && my < y + rowHeight) {
            // Any mouse button in the header is consumed, even one that does nothing here.
            if (button == 0) module.toggle();
            else if (button == 1 && hasSettings()) expanded = !expanded;
            else if (button == 2) {
                // Only the first keybind component starts listening.
                expanded = true;
                for (SettingComponent<?> c : components)
                    if (c instanceof KeybindComponent kbc) {
                        kbc.startListening();
                        break;
                    }
            }
            return true;
        }

        // A click inside the drawer is consumed even when no child handles it, so it never reaches
        // the rows beneath.
        if (expand.get() > 0.9f && my >= y + rowHeight && my < y + totalHeight()) {
            for (SettingComponent<?> c : components)
                if (c.isVisible() && c.mouseClicked(mx, my, button)) return true;
            return true;
        }
        return false;
    }

    public void mouseDragged(double mx, double my) {
        // Forwarded to every component whatever its visibility or the expand state, so a drag can
        // end even after its row has collapsed.
        for (SettingComponent<?> c : components) c.mouseDragged(mx, my);
    }

    public void mouseReleased() {
        for (SettingComponent<?> c : components) c.mouseReleased();
    }
}
