/*
 * Runs a full-screen module menu: one draggable Panel per Category plus a search field, scaled and
 * laid out to fit the window and drawn over an animated backdrop. The menu opens through a timed
 * sequence, with an optional logo intro first, and closes with a fade-out. Each extractBackground
 * call advances the shared clock fields (delta, time, opened, progress), and extractRenderState
 * and every stage or fade value read from them. Input is divided by uiScale into layout space and
 * routed to the search field and then to panels from front to back. Panel positions and settings
 * are saved through GuiConfig and ModuleConfig on drag release, panel reset, close and removal.
 */
package dev.belnovan.v6.gui;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.BelnovanClient;
import dev.belnovan.v6.gui.component.ModuleButton;
import dev.belnovan.v6.gui.component.Panel;
import dev.belnovan.v6.gui.component.SearchField;
import dev.belnovan.v6.gui.component.setting.KeybindComponent;
import dev.belnovan.v6.gui.component.setting.TextComponent;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.gui.util.CursorLight;
import dev.belnovan.v6.gui.util.Easing;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.impl.client.Colors;
import dev.belnovan.v6.module.impl.client.GuiShaders;
import dev.belnovan.v6.module.impl.client.LogoIntro;
import dev.belnovan.v6.module.impl.client.ModuleSize;
import dev.belnovan.v6.render.Fx;
import dev.belnovan.v6.render.Render2D;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

public final class ClickGuiScreen extends Screen {

    /**
     * Small logo for the top-bar pill; LOGO_LARGE is drawn only by the intro.
     */
    private static final Identifier LOGO = Belnovan.id("textures/gui/icon/logo.png");
    private static final Identifier LOGO_LARGE = Belnovan.id("textures/gui/icon/logo_large.png");

    /**
     * Captured once when the class loads, so time keeps running smoothly across separate openings
     * of the screen.
     */
    private static final long EPOCH = Util.getNanos();
    /**
     * Static and read only by advanceClock; every animation value comes from this one source.
     */
    private static LongSupplier clock = Util::getNanos;

    /**
     * Seconds. Backdrop and ripple are timed from the moment of opening via introStage; the other
     * *_DELAY values go through stage() and start only after the intro offset.
     */
    private static final float BACKDROP_IN = 0.30f;
    private static final float RIPPLE_DELAY = 0.02f;
    private static final float RIPPLE_SECONDS = 0.60f;
    private static final float BRAND_DELAY = 0.04f;
    private static final float BRAND_IN = 0.45f;
    private static final float SHINE_DELAY = 0.36f;
    private static final float SHINE_SECONDS = 0.55f;
    private static final float SEARCH_DELAY = 0.12f;
    private static final float SEARCH_IN = 0.40f;
    /**
     * A panel with order index i starts at 0.08 + 0.05·i seconds after the intro; index 3 starts
     * at 0.23 and finishes at 0.23 + 0.48 = 0.71.
     */
    private static final float PANEL_DELAY = 0.08f;
    private static final float PANEL_STAGGER = 0.05f;
    private static final float PANEL_IN = 0.48f;
    private static final float HINTS_DELAY = 0.45f;
    private static final float HINTS_IN = 0.35f;
    /**
     * progress falls from 1 to 0 over this time; at about 60 frames per second that is roughly 12
     * frames.
     */
    private static final float CLOSE_SECONDS = 0.20f;

    /**
     * Intro timings are measured from opening. The flight ends at FLY_DELAY + FLY_SECONDS = 1.0,
     * which is also where introPlaying turns false.
     */
    private static final float LOGO_IN = 0.40f;
    private static final float WORDS_DELAY = 0.14f;
    private static final float WORDS_IN = 0.32f;
    private static final float FLY_DELAY = 0.66f;
    private static final float FLY_SECONDS = 0.34f;
    /**
     * Offset added before the main stages begin, so the top bar and panels animate in while the
     * logo is still flying toward them.
     */
    private static final float INTRO_LENGTH = 0.84f;
    private static final float INTRO_LOGO = 64f;
    private static final float LAND_SECONDS = 0.50f;
    /**
     * With shaders on, the top-bar sheen repeats once every this many seconds.
     */
    private static final float SHINE_EVERY = 6f;

    /**
     * Layout units, i.e. already divided by uiScale.
     */
    private static final float TOP_BAR_Y = 12f;
    private static final float TOP_BAR_HEIGHT = 24f;
    private static final float SEARCH_WIDTH = 150f;
    private static final float PANEL_GAP = 10f;
    private static final float SIDE_MARGIN = 8f;

    private final List<Panel> panels = new ArrayList<>();
    private final SearchField search = new SearchField();

    /**
     * Multiplier from layout units to the screen's GUI units; uiWidth and uiHeight are the screen
     * size divided by it.
     */
    private float uiScale = 1f;
    private float uiWidth;
    private float uiHeight;
    /**
     * Last ModuleSize values pushed to Panel and used for scaling; syncSizes compares against them
     * to detect a change.
     */
    private float appliedScale = 1f;
    private float appliedWidth = 118f;

    /**
     * Negative means no frame yet, so the first delta is 0 instead of the whole time since the
     * last opening.
     */
    private long lastFrameNanos = -1L;
    private float delta;
    private float time;
    /**
     * Seconds since this screen opened, capped at 3600; skipIntro jumps it forward to 1.
     */
    private float opened;
    /**
     * Close progress, held at 1 until closing starts and then run down to 0 by advanceClock.
     */
    private float progress = 1f;

    /**
     * Each panel's rank by position on screen, used only to stagger entry; keyed by object
     * identity.
     */
    private final Map<Panel, Integer> order = new IdentityHashMap<>();
    /**
     * INTRO_LENGTH when the logo intro plays on this opening, otherwise 0 so the main stages start
     * at once.
     */
    private final float intro;
    /**
     * Centre and size of the top-bar logo, rewritten by renderTopBar every frame and read later in
     * the same frame by renderIntro and renderLanding; 14 matches the top-bar logoSize.
     */
    private float landX;
    private float landY;
    private float landSize = 14f;

    private boolean closing;
    private boolean closed;
    /**
     * Set when a keybind capture consumes a key, so the character event that follows it is
     * dropped.
     */
    private boolean swallowNextChar;

    public ClickGuiScreen() {
        super(Component.literal("Belnovan V6"));
        // Decided once per screen instance, so reopening the menu decides again.
        this.intro = LogoIntro.playNow() ? INTRO_LENGTH : 0f;
    }

    @Override
    protected void init() {
        // Panels are built only on the first init; later inits, such as after a resize, reuse the
        // same Panel objects and their saved state.
        if (this.panels.isEmpty()) {
            int index = 0;
            for (Category category : Category.values()) {
                this.panels.add(new Panel(category, index++));
            }
        }
        // Order matters: updateScale reads Panel.width() set by applySizes, layoutPanels reads
        // uiWidth set by updateScale, and clamping needs the final layout.
        applySizes();
        updateScale();
        layoutPanels();
        for (Panel panel : this.panels) {
            panel.clampTo(this.uiWidth, this.uiHeight);
        }
        // Groups panels into bands of 40 units of y, then orders by x. Panels at y 45 and 58 give
        // 1.125 and 1.45, both rounding to band 1, so they stagger left to right.
        List<Panel> byPlace = new ArrayList<>(this.panels);
        byPlace.sort(Comparator
            .comparingInt((Panel p) -> Math.round(p.state().y / 40f))
            .thenComparingDouble(p -> p.state().x));
        this.order.clear();
        for (int i = 0; i < byPlace.size(); i++) {
            this.order.put(byPlace.get(i), i);
        }
    }

    /**
     * Pushes ModuleSize values into the static panel width and row height that every Panel and
     * ModuleButton reads.
     */
    private void applySizes() {
        this.appliedScale = ModuleSize.scale();
        this.appliedWidth = ModuleSize.panelWidth();
        Panel.setWidth(this.appliedWidth);
        ModuleButton.setRowHeight(ModuleSize.moduleHeight());
    }

    /**
     * Row height is pushed every frame without checks. Scale or width changes are put off while
     * the left button is held, so the layout does not move under a press in progress; the first
     * frame after release applies them.
     */
    private void syncSizes() {
        ModuleButton.setRowHeight(ModuleSize.moduleHeight());
        float scale = ModuleSize.scale();
        float width = ModuleSize.panelWidth();
        if (scale == this.appliedScale && width == this.appliedWidth) {
            return;
        }
        if (this.minecraft.mouseHandler.isLeftPressed()) {
            return;
        }
        applySizes();
        updateScale();
        layoutPanels();
        for (Panel panel : this.panels) {
            panel.clampTo(this.uiWidth, this.uiHeight);
        }
    }

    /**
     * needed is the pixel width of all panels in one row at GUI scale 1, and auto is the GUI scale
     * at which that row just fits the window. With six 118-wide panels, needed = 708 + 50 + 16 =
     * 774. A 1920-pixel window gives auto 2.48, floored to 2; at GUI scale 3 that makes uiScale =
     * 2/3 × appliedScale and uiWidth 640 / 0.667 = 960.
     */
    private void updateScale() {
        float guiScale = this.minecraft.getWindow().getGuiScale();
        float needed = this.panels.size() * Panel.width()
            + (this.panels.size() - 1) * PANEL_GAP + SIDE_MARGIN * 2;
        float scale = guiScale;
        float auto = this.minecraft.getWindow().getWidth() / needed;
        if (auto < scale) {
            // At 2 or above the scale is floored to a whole number; below 2 it is kept fractional
            // but never under 1.
            scale = auto >= 2f ? (float) Math.floor(auto) : Math.max(1f, auto);
        }
        this.uiScale = Math.min(1f, scale / guiScale) * this.appliedScale;
        this.uiWidth = this.width / this.uiScale;
        this.uiHeight = this.height / this.uiScale;
    }

    /**
     * Lays panels out in category order in centred rows. With uiWidth 960 and width 118, perRow =
     * (960 − 16 + 10) / 128 = 7.45, so 7; the 0.001 absorbs float error when the quotient lands
     * exactly on a whole number.
     */
    private void layoutPanels() {
        List<Panel> ordered = new ArrayList<>(this.panels);
        ordered.sort(Comparator.comparingInt(panel -> panel.category().ordinal()));

        int perRow = Math.max(1, (int) ((this.uiWidth - SIDE_MARGIN * 2 + PANEL_GAP)
            / (Panel.width() + PANEL_GAP) + 0.001f));
        perRow = Math.min(perRow, ordered.size());

        // The first row starts 22 units below the top bar: 12 + 24 + 22 = 58.
        float rowY = TOP_BAR_Y + TOP_BAR_HEIGHT + 22f;
        for (int start = 0; start < ordered.size(); start += perRow) {
            int count = Math.min(perRow, ordered.size() - start);
            float rowWidth = count * Panel.width() + (count - 1) * PANEL_GAP;
            float tallest = 0f;
            for (int i = 0; i < count; i++) {
                Panel panel = ordered.get(start + i);
                GuiConfig.PanelState state = panel.state();
                // Panels the user moved keep their position, but they still count toward the row's
                // tallest height and get marked placed.
                if (!state.custom) {
                    state.x = Math.round((this.uiWidth - rowWidth) / 2f + i * (Panel.width() + PANEL_GAP));
                    state.y = rowY;
                }
                state.placed = true;
                tallest = Math.max(tallest, panel.height());
            }
            // Each row starts 15 units below the tallest panel of the row above.
            rowY += tallest + 15f;
        }
    }

    private void advanceClock() {
        long clockNanos = ClickGuiScreen.clock.getAsLong();
        // Delta is capped at 0.1 s so a stalled frame does not leap animations forward.
        this.delta = this.lastFrameNanos < 0L ? 0f : Math.min(0.1f, (clockNanos - this.lastFrameNanos) / 1_000_000_000f);
        this.lastFrameNanos = clockNanos;
        // time wraps every hour so float precision stays usable for the shader and colour phases
        // that read it.
        this.time = ((clockNanos - EPOCH) / 1_000_000_000f) % 3600f;
        this.opened = Math.min(3600f, this.opened + this.delta);
        if (this.closing) {
            this.progress = Math.max(0f, this.progress - this.delta / CLOSE_SECONDS);
        }
    }

    /**
     * Raw progress of a step that starts delay seconds after the intro offset. For opened 1.0,
     * intro 0.84, delay 0.08 and seconds 0.48 it is (1.0 − 0.84 − 0.08) / 0.48 = 0.167 before
     * Easing.clamp.
     */
    private float stage(float delay, float seconds) {
        return Easing.clamp((this.opened - this.intro - delay) / seconds);
    }

    /**
     * Same as stage but measured from opening, ignoring the intro offset.
     */
    private float introStage(float delay, float seconds) {
        return Easing.clamp((this.opened - delay) / seconds);
    }

    private boolean introPlaying() {
        return this.intro > 0f && this.opened < 1f;
    }

    /**
     * Jumping opened to 1 ends introPlaying at once and puts stage() at opened − intro = 0.16, so
     * the main animations pick up mid-way. Returns true so the caller can consume the input that
     * skipped it.
     */
    private boolean skipIntro() {
        if (!introPlaying() || this.closing) {
            return false;
        }
        this.opened = 1f;
        return true;
    }

    private float closeFade() {
        return this.closing ? Easing.inOutCubic(this.progress) : 1f;
    }

    /**
     * A panel without a rank, for example one not present at the last init, uses the base delay.
     */
    private float panelAppear(Panel panel) {
        Integer index = this.order.get(panel);
        return stage(PANEL_DELAY + (index == null ? 0 : index) * PANEL_STAGGER, PANEL_IN);
    }

    /**
     * The only place the clock advances; extractRenderState uses whatever this call last computed.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        advanceClock();
        Colors.refresh();

        // When the close fade finishes, the closed flag is set before leaving, so this method and
        // extractRenderState return early from then on.
        if (this.closing && this.progress <= 0f && !this.closed) {
            this.closed = true;
            this.minecraft.gui.setScreen(null);
            return;
        }
        if (this.closed) {
            return;
        }

        // Panorama only when no world is loaded; in a world the game shows behind the menu.
        if (this.minecraft.level == null) {
            extractPanorama(graphics, partialTick);
        }
        if (this.minecraft.options.getMenuBackgroundBlurriness() >= 1) {
            graphics.blurBeforeThisStratum();
        }

        // The backdrop fades in over 0.3 s from opening and fades out with the close.
        float backdrop = Easing.outCubic(introStage(0f, BACKDROP_IN)) * closeFade();
        if (GuiShaders.on()) {
            // Cursor coordinates are passed in screen GUI units, not divided by uiScale, because
            // the backdrop is drawn outside the scaled pose; −1 is passed when the cursor light is
            // off.
            float ripple = this.closing ? 0f : introStage(RIPPLE_DELAY, RIPPLE_SECONDS);
            boolean light = GuiShaders.cursorLight();
            Render2D.backdrop(graphics, this.time, backdrop, Theme.BACKDROP_TINT,
                Theme.ACCENT, Theme.ACCENT_2,
                GuiShaders.aurora() ? 1f : 0f, GuiShaders.particles() ? 1f : 0f,
                ripple,
                light ? (float) this.minecraft.mouseHandler.getScaledXPos(this.minecraft.getWindow()) : -1f,
                light ? (float) this.minecraft.mouseHandler.getScaledYPos(this.minecraft.getWindow()) : -1f);
        } else {
            Render2D.backdrop(graphics, this.time, backdrop, Theme.BACKDROP_TINT, Theme.ACCENT, Theme.ACCENT_2);
        }
        renderRipple(graphics);
    }

    /**
     * Active only while 0 < t < 1, i.e. from 0.02 s to 0.62 s after opening, and never while
     * closing.
     */
    private void renderRipple(GuiGraphicsExtractor graphics) {
        float t = introStage(RIPPLE_DELAY, RIPPLE_SECONDS);
        if (this.closing || t <= 0f || t >= 1f) {
            return;
        }
        float cx = this.width / 2f, cy = this.height / 2f;
        if (GuiShaders.on()) {
            // The shader radius is capped at 2040.
            float reach = Math.min(2040f, 12f + (float) Math.hypot(this.width, this.height) * 0.57f);
            Fx.of(Fx.SHOCKWAVE).circle(cx, cy, reach).time(this.time).params(t, 0f).draw(graphics);
            return;
        }
        // Fallback: the radius grows from 12 to 12 + 0.55 × diagonal while the alpha falls
        // quadratically. At t = 0.5, fade is 0.25, so the outer ring alpha is round(150 × 0.25) =
        // 38.
        float e = Easing.outCubic(t);
        float r = 12f + (float) Math.hypot(this.width, this.height) * 0.55f * e;
        float fade = (1f - t) * (1f - t);
        int bloom = ColorUtil.lerp(Theme.ACCENT, Theme.ACCENT_2, 0.5f);
        Render2D.shadow(graphics, cx - r, cy - r, r * 2f, r * 2f, r, r * 0.5f, ColorUtil.withAlpha(bloom, Math.round(36f * fade)));
        Render2D.outline(graphics, cx - r, cy - r, r * 2f, r * 2f, r, 1.25f, ColorUtil.withAlpha(Theme.ACCENT, Math.round(150f * fade)));
        float inner = r * 0.82f;
        Render2D.outline(graphics, cx - inner, cy - inner, inner * 2f, inner * 2f, inner, 0.75f,
            ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(90f * fade)));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (this.closed) {
            return;
        }
        syncSizes();
        // The cursor is read from the mouse handler and divided by uiScale so hover tests use the
        // same units as the layout; the int parameters are unscaled.
        int mx = (int) Math.floor(this.minecraft.mouseHandler.getScaledXPos(this.minecraft.getWindow()) / this.uiScale);
        int my = (int) Math.floor(this.minecraft.mouseHandler.getScaledYPos(this.minecraft.getWindow()) / this.uiScale);

        // Everything until popMatrix is drawn in layout units; super.extractRenderState draws
        // afterwards at normal scale.
        graphics.pose().pushMatrix();
        graphics.pose().scale(this.uiScale, this.uiScale);

        renderTopBar(graphics, mx, my);

        String query = this.search.query();
        // Found once per frame; only this panel gets the hover flag, so stacked panels never
        // highlight together.
        Panel top = topMostAt(mx, my);
        for (int i = 0; i < this.panels.size(); i++) {
            Panel panel = this.panels.get(i);
            // The query is pushed into every panel every frame, so typing filters with no separate
            // notification.
            panel.setFilter(query);
            // Limits the panel body to the height left below its top, minus fixed margins, so it
            // stays on screen.
            panel.setMaxBody(this.uiHeight - panel.y() - 25f - 32f);
            panel.render(graphics, this.font, mx, my, this.delta, this.time,
                panelAppear(panel), closeFade(), panel == top);
        }

        renderHints(graphics, Easing.outCubic(stage(HINTS_DELAY, HINTS_IN)) * closeFade());
        // Drawn after the panels so the intro and landing sit on top; renderIntro relies on landX
        // and landY written by renderTopBar earlier in this frame.
        renderIntro(graphics);
        renderLanding(graphics);

        graphics.pose().popMatrix();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * The pill width is built from padding 9, the logo, gap 6, title, gap 5, badge and padding 7.
     * The pill and the search field are centred as one group.
     */
    private void renderTopBar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        String title = "Belnovan";
        String badge = "V6";
        float titleWidth = Render2D.boldWidth(this.font, title);
        float badgeWidth = this.font.width(badge) + 9f;
        float logoSize = 14f;
        float brandWidth = 9f + logoSize + 6f + titleWidth + 5f + badgeWidth + 7f;
        float totalWidth = brandWidth + 6f + SEARCH_WIDTH;
        float x = Math.round((this.uiWidth - totalWidth) / 2f);

        float fade = closeFade();
        float brand = stage(BRAND_DELAY, BRAND_IN);
        float alpha = Easing.outCubic(brand) * fade;
        // The pill drops 10 units into place as it appears and lifts 8 units as the close fade
        // runs.
        float y = TOP_BAR_Y - (1f - Easing.outCubic(brand)) * 10f - (1f - fade) * 8f;
        float height = TOP_BAR_HEIGHT;
        float radius = height / 2f;
        float s = stage(SEARCH_DELAY, SEARCH_IN);
        // The search field slides in 18 units from the right as its stage completes.
        float slide = (1f - Easing.outCubic(s)) * 18f;
        float searchY = TOP_BAR_Y - (1f - Easing.outCubic(s)) * 4f - (1f - fade) * 8f;
        this.search.render(graphics, this.font, x + brandWidth + 6f + slide, searchY,
            SEARCH_WIDTH, height, mouseX, mouseY, this.delta, this.time, Easing.outCubic(s) * fade);
        // The light offset is measured from the search field's centre.
        CursorLight.draw(graphics, x + brandWidth + 6f + slide, searchY, SEARCH_WIDTH, height,
            radius,
            mouseX - (x + brandWidth + 6f + slide + SEARCH_WIDTH / 2f),
            mouseY - (searchY + height / 2f),
            Easing.outCubic(s) * fade);

        // The pill is scaled about its centre. The landing point applies the same scale about that
        // centre to the logo centre, so the intro logo lands where the scaled logo is drawn.
        float pop = 0.78f + 0.22f * Easing.outBack(brand);
        float pillCx = x + brandWidth / 2f;
        float pillCy = y + height / 2f;
        this.landX = pillCx + ((x + 9f + logoSize / 2f) - pillCx) * pop;
        this.landY = pillCy + ((y + height / 2f) - pillCy) * pop;
        this.landSize = logoSize * pop;

        // Skipped only after the landing target is updated, so the intro has a target even while
        // the pill is invisible.
        if (alpha <= 0.002f) {
            return;
        }
        // Translate, scale, translate back scales around the pill centre rather than the origin.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x + brandWidth / 2f, y + height / 2f);
        graphics.pose().scale(pop, pop);
        graphics.pose().translate(-(x + brandWidth / 2f), -(y + height / 2f));

        Render2D.shadow(graphics, x, y + 3f, brandWidth, height, radius, 12f, ColorUtil.multiplyAlpha(Theme.SHADOW, alpha));
        Render2D.glowGradientH(graphics, x, y, brandWidth, height, radius, 9f,
            ColorUtil.withAlpha(Theme.ACCENT, Math.round(55f * alpha)),
            ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(55f * alpha)));
        Render2D.gradientV(graphics, x, y, brandWidth, height, radius,
            ColorUtil.multiplyAlpha(Theme.PANEL_TOP, alpha), ColorUtil.multiplyAlpha(Theme.PANEL_BOTTOM, alpha));
        Render2D.gradientV(graphics, x, y, brandWidth, height * 0.6f, radius,
            ColorUtil.withAlpha(Theme.PANEL_GLOSS, Math.round(ColorUtil.alpha(Theme.PANEL_GLOSS) * 1.5f * alpha)),
            ColorUtil.withAlpha(Theme.PANEL_GLOSS, 0));
        // Offsets are divided by pop because this draw is inside the scaled pose.
        CursorLight.draw(graphics, x, y, brandWidth, height, radius, (mouseX - pillCx) / pop, (mouseY - pillCy) / pop, alpha);
        Render2D.outline(graphics, x, y, brandWidth, height, radius, 0.75f, ColorUtil.multiplyAlpha(Theme.BORDER, alpha));
        Render2D.sweepOutline(graphics, x, y, brandWidth, height, radius, 1f,
            ColorUtil.withAlpha(Theme.ACCENT, Math.round(230f * alpha)),
            ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(230f * alpha)),
            -this.time * 0.45f);

        float cursor = x + 9f;
        float logoY = y + (height - logoSize) / 2f;
        // Hidden during the intro, while the large logo is flying into this spot.
        if (!introPlaying()) {
            if (GuiShaders.on()) {
                Fx.of(Fx.LOGO).texture(LOGO).box(cursor, logoY, logoSize, logoSize).margin(1.5f)
                    .time(this.time).params(0f, 0.8f).alpha(alpha).draw(graphics);
            } else {
                Render2D.icon(graphics, LOGO, cursor, logoY, logoSize,
                    ColorUtil.multiplyAlpha(ColorUtil.loop(Theme.ACCENT, Theme.ACCENT_2, this.time * 0.15f), alpha));
            }
        }
        cursor += logoSize + 6f;

        float textY = y + (height - 8f) / 2f;
        Render2D.gradientText(graphics, this.font, title, cursor, textY, Theme.ACCENT,
            ColorUtil.lerp(Theme.ACCENT_2, Theme.TEXT, 0.25f), -this.time * 0.25f, true, alpha);
        cursor += titleWidth + 5f;

        float badgeHeight = 12f;
        float badgeY = y + (height - badgeHeight) / 2f;
        Render2D.glowGradientH(graphics, cursor, badgeY, badgeWidth, badgeHeight, 4f, 5f,
            ColorUtil.withAlpha(Theme.ACCENT, Math.round(110f * alpha)),
            ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(110f * alpha)));
        Render2D.gradientH(graphics, cursor, badgeY, badgeWidth, badgeHeight, 4f,
            ColorUtil.multiplyAlpha(Theme.ACCENT, alpha), ColorUtil.multiplyAlpha(Theme.ACCENT_2, alpha));
        Render2D.gradientV(graphics, cursor, badgeY, badgeWidth, badgeHeight, 4f,
            ColorUtil.withAlpha(0xFFFFFF, Math.round(70f * alpha)), ColorUtil.withAlpha(0xFFFFFF, 0));
        if (GuiShaders.on()) {
            Fx.of(Fx.FOIL).box(cursor, badgeY, badgeWidth, badgeHeight).radius(4f)
                .time(this.time).alpha(alpha).draw(graphics);
        }
        // −1 is opaque white in ARGB, faded by alpha.
        Render2D.text(graphics, this.font, badge, cursor + 5f, badgeY + 2f, ColorUtil.multiplyAlpha(-1, alpha));

        renderShine(graphics, x, y, brandWidth, height, radius);

        graphics.pose().popMatrix();
    }

    /**
     * The logo moves from home, 16 units above screen centre, to the landing point as fly goes 0
     * to 1, and shrinks from 64 toward landSize. At fly 0.5 with full bloom the size is 64 + (14 −
     * 64) × 0.5 = 39.
     */
    private void renderIntro(GuiGraphicsExtractor graphics) {
        if (!introPlaying()) {
            return;
        }
        float fadeOut = closeFade();
        float bloom = introStage(0f, LOGO_IN);
        float fly = Easing.inOutCubic(introStage(FLY_DELAY, FLY_SECONDS));
        // Rings and words fade over the first 55% of the flight, about 0.19 s, while the logo
        // itself keeps flying.
        float awayFade = 1f - Easing.outCubic(introStage(FLY_DELAY, FLY_SECONDS * 0.55f));
        float alpha = Easing.outCubic(bloom) * fadeOut;
        if (alpha <= 0.002f) {
            return;
        }

        float homeX = this.uiWidth / 2f;
        float homeY = this.uiHeight / 2f - 16f;
        float x = homeX + (this.landX - homeX) * fly;
        float y = homeY + (this.landY - homeY) * fly;
        float size = (INTRO_LOGO + (this.landSize - INTRO_LOGO) * fly) * (0.35f + 0.65f * Easing.outBack(bloom));
        int aura = ColorUtil.loop(Theme.ACCENT, Theme.ACCENT_2, this.time * 0.15f);
        int bloomColour = ColorUtil.lerp(Theme.ACCENT, Theme.ACCENT_2, 0.5f);
        float rings = awayFade * alpha;

        if (GuiShaders.on()) {
            renderIntroShaders(graphics, x, y, size, bloom, fly, rings, alpha, fadeOut);
        } else if (rings > 0.01f) {
            // Fallback rings pulse ±6% in size with sin(time × 4).
            float breathe = size * (1f + 0.06f * (float) Math.sin(this.time * 4f));
            Render2D.shadow(graphics, x - breathe, y - breathe, breathe * 2f, breathe * 2f,
                breathe, breathe * 0.6f, ColorUtil.withAlpha(bloomColour, Math.round(85f * rings)));
            float orbit = size * 0.80f;
            Render2D.outline(graphics, x - orbit, y - orbit, orbit * 2f, orbit * 2f, orbit, 0.75f,
                ColorUtil.withAlpha(0xFFFFFF, Math.round(30f * rings)));
            Render2D.sweepOutline(graphics, x - orbit, y - orbit, orbit * 2f, orbit * 2f, orbit, 1.5f,
                ColorUtil.withAlpha(Theme.ACCENT, Math.round(235f * rings)),
                ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(235f * rings)),
                this.time * 0.8f);
        }

        if (!GuiShaders.on()) {
            // Starts turned by −1.4 and unwinds to 0 as the bloom completes.
            float orient = (1f - Easing.outCubic(bloom)) * -1.4f;
            Render2D.icon(graphics, LOGO_LARGE, x - size / 2f, y - size / 2f, size, orient,
                ColorUtil.multiplyAlpha(aura, alpha));
        }

        float wordIn = introStage(WORDS_DELAY, WORDS_IN);
        float wordAlpha = Easing.outCubic(wordIn) * awayFade * fadeOut;
        if (wordAlpha <= 0.01f) {
            return;
        }
        String title = "Belnovan";
        String suffix = "V6";
        float titleWidth = Render2D.boldWidth(this.font, title);
        float badgeWidth = this.font.width(suffix) + 9f;
        float textWidth = titleWidth + 5f + badgeWidth;
        float textScale = 2.4f;
        boolean shaders = GuiShaders.on();

        graphics.pose().pushMatrix();
        // Words sit below home by INTRO_LOGO × 1.12 or × 0.72 (71.7 or 46.1 units) depending on
        // shaders, and rise 10 units as they fade in; all is drawn at 2.4×.
        graphics.pose().translate(homeX, homeY + INTRO_LOGO * (shaders ? 1.12f : 0.72f) + (1f - Easing.outCubic(wordIn)) * 10f);
        graphics.pose().scale(textScale, textScale);

        // Offsetting by half the width centres the title and badge on the translated origin.
        float left = -textWidth / 2f;
        if (shaders) {
            float px = left - 7f, pw = textWidth + 14f;
            float py = -5f, ph = 18f;
            Render2D.shadow(graphics, px, py + 1.5f, pw, ph, ph / 2f, 8f, ColorUtil.multiplyAlpha(Theme.SHADOW, wordAlpha));
            Render2D.gradientV(graphics, px, py, pw, ph, ph / 2f,
                ColorUtil.multiplyAlpha(Theme.PANEL_TOP, wordAlpha),
                ColorUtil.multiplyAlpha(Theme.PANEL_BOTTOM, wordAlpha));
            Render2D.gradientV(graphics, px, py, pw, ph * 0.6f, ph / 2f,
                ColorUtil.withAlpha(Theme.PANEL_GLOSS, Math.round(ColorUtil.alpha(Theme.PANEL_GLOSS) * 1.5f * wordAlpha)),
                ColorUtil.withAlpha(Theme.PANEL_GLOSS, 0));
            Fx.of(Fx.GLASS).box(px, py, pw, ph).radius(ph / 2f).time(this.time).alpha(wordAlpha).draw(graphics);
            Render2D.outline(graphics, px, py, pw, ph, ph / 2f, 0.5f, ColorUtil.multiplyAlpha(Theme.BORDER, wordAlpha));
            Render2D.sweepOutline(graphics, px, py, pw, ph, ph / 2f, 0.6f,
                ColorUtil.withAlpha(Theme.ACCENT, Math.round(220f * wordAlpha)),
                ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(220f * wordAlpha)),
                -this.time * 0.45f);
        }

        Render2D.gradientText(graphics, this.font, title, left, 0f, Theme.ACCENT,
            ColorUtil.lerp(Theme.ACCENT_2, Theme.TEXT, 0.25f), -this.time * 0.25f, true, wordAlpha);
        float badgeX = left + titleWidth + 5f;
        float badgeHeight = 12f;
        // (8 − 12) / 2 = −2, which puts the 12-tall badge centred on the text line.
        float badgeY = (8f - badgeHeight) / 2f;
        Render2D.glowGradientH(graphics, badgeX, badgeY, badgeWidth, badgeHeight, 4f, 5f,
            ColorUtil.withAlpha(Theme.ACCENT, Math.round(110f * wordAlpha)),
            ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(110f * wordAlpha)));
        Render2D.gradientH(graphics, badgeX, badgeY, badgeWidth, badgeHeight, 4f,
            ColorUtil.multiplyAlpha(Theme.ACCENT, wordAlpha), ColorUtil.multiplyAlpha(Theme.ACCENT_2, wordAlpha));
        Render2D.gradientV(graphics, badgeX, badgeY, badgeWidth, badgeHeight, 4f,
            ColorUtil.withAlpha(0xFFFFFF, Math.round(70f * wordAlpha)), ColorUtil.withAlpha(0xFFFFFF, 0));
        if (GuiShaders.on()) {
            Fx.of(Fx.FOIL).box(badgeX, badgeY, badgeWidth, badgeHeight).radius(4f)
                .time(this.time).alpha(wordAlpha).draw(graphics);
        }
        Render2D.text(graphics, this.font, suffix, badgeX + 5f, badgeY + 2f, ColorUtil.multiplyAlpha(-1, wordAlpha));

        graphics.pose().popMatrix();
    }

    /**
     * burst is sin² of π × clamp(bloom / 0.7), so it peaks at bloom 0.35 and drops back to 0 once
     * bloom reaches 0.7.
     */
    private void renderIntroShaders(GuiGraphicsExtractor graphics,
                                    float x, float y, float size, float bloom, float fly,
                                    float rings, float alpha, float fadeOut) {
        float burst = (float) Math.pow(Math.sin(Math.PI * Easing.clamp(bloom / 0.7f)), 2.0);
        if (rings > 0.01f || burst > 0.01f) {
            Fx.of(Fx.AURA).circle(x, y, size * 2.5f).time(this.time)
                .params(rings, burst * fadeOut).alpha(fadeOut).draw(graphics);
        }
        if (rings > 0.01f) {
            Fx.of(Fx.RING).circle(x, y, size).time(this.time)
                .params(Easing.clamp(this.opened / 0.45f) * 1.05f, 0f)
                .alpha(rings).draw(graphics);
        }
        // tint takes the larger of a fading opening tint and a bump of up to 0.7 that peaks
        // mid-flight.
        float tint = Math.max((1f - Easing.outCubic(bloom)) * 0.9f, (float) Math.sin(Math.PI * fly) * 0.7f);
        float orient = (1f - Easing.outCubic(bloom)) * -1.4f;

        // Translating to the logo centre before rotating turns the logo about its own centre.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().rotate(orient);
        Fx.of(Fx.LOGO).texture(LOGO_LARGE).box(-size / 2f, -size / 2f, size, size).margin(2f)
            .time(this.time).params(tint, 1f).alpha(alpha).draw(graphics);
        graphics.pose().popMatrix();
    }

    /**
     * Runs for the 0.5 s after the intro ends at opened 1, only when an intro played, shaders are
     * on and the menu is not closing.
     */
    private void renderLanding(GuiGraphicsExtractor graphics) {
        float t = (this.opened - 1f) / LAND_SECONDS;
        if (this.intro <= 0f || this.closing || !GuiShaders.on() || t <= 0f || t >= 1f) {
            return;
        }
        // t × 1.5 reaches 1 at t ≈ 0.67 and then holds there; for example t 0.4 gives 0.6.
        Fx.of(Fx.SHOCKWAVE).circle(this.landX, this.landY, 30f).time(this.time).params(Math.min(1f, t * 1.5f), 0f).alpha(0.9f).draw(graphics);
        Fx.of(Fx.BURST).circle(this.landX, this.landY, 54f).time(this.time).params(t, 0f).seed(0.37f).draw(graphics);
    }

    /**
     * With shaders the sheen repeats: since % 6 / 0.55 is below 1 for the first 0.55 s of each
     * cycle, e.g. since 6.2 gives 0.2 / 0.55 = 0.36.
     */
    private void renderShine(GuiGraphicsExtractor graphics, float x, float y, float width, float height, float radius) {
        if (GuiShaders.on()) {
            float since = this.opened - this.intro - SHINE_DELAY;
            float t = (since % SHINE_EVERY) / SHINE_SECONDS;
            if (this.closing || since <= 0f || t >= 1f) {
                return;
            }
            Fx.of(Fx.STREAK).box(x, y, width, height).radius(radius).time(this.time).params(Easing.inOutCubic(t), 0f).draw(graphics);
            return;
        }
        // The fallback plays once. A 28-unit band sweeps from x − 28 to x + width, and its
        // strength is sin(πt), faded near the rounded ends by the distance to the nearer edge over
        // the radius.
        float t = stage(SHINE_DELAY, SHINE_SECONDS);
        if (this.closing || t <= 0f || t >= 1f) {
            return;
        }
        float band = 28f;
        float bandX = x - band + (width + band) * Easing.inOutCubic(t);
        float inside = Math.min(bandX - x, x + width - (bandX + band));
        float amount = 115f * (float) Math.sin(Math.PI * t) * Easing.clamp(inside / radius);
        int highlight = Math.round(amount);
        if (highlight <= 0) {
            return;
        }
        // Clipping keeps the band inside the pill rectangle.
        Render2D.pushClip(graphics, x, y, width, height);
        Render2D.gradientH(graphics, bandX, y, band / 2f, height, 0f,
            ColorUtil.withAlpha(0xFFFFFF, 0), ColorUtil.withAlpha(0xFFFFFF, highlight));
        Render2D.gradientH(graphics, bandX + band / 2f, y, band / 2f, height, 0f,
            ColorUtil.withAlpha(0xFFFFFF, highlight), ColorUtil.withAlpha(0xFFFFFF, 0));
        Render2D.popClip(graphics);
    }

    private void renderHints(GuiGraphicsExtractor graphics, float alpha) {
        // Uses the current name of the bound close key, so the hint follows rebinding.
        String key = BelnovanClient.clickGuiKey().getTranslatedKeyMessage().getString();
        String hint = key + " to close";
        // Takes the first, longest candidate that fits with 36 units to spare; if none fits, only
        // the close hint is shown.
        for (String candidate : new String[] {
            "Right-click a module for settings  ·  Middle-click to bind a key  ·  Double-click a moved panel's title to put it back  ·  Type to search  ·  " + key + " to close",
            "Right-click a module for settings  ·  Middle-click to bind a key  ·  Type to search  ·  " + key + " to close",
        }) {
            if (this.font.width(candidate) + 36f <= this.uiWidth) {
                hint = candidate;
                break;
            }
        }
        float width = this.font.width(hint) + 20f;
        float height = 16f;
        float x = (this.uiWidth - width) / 2f;
        // Rises 10 units into place as alpha reaches 1.
        float y = this.uiHeight - height - 8f + (1f - alpha) * 10f;
        Render2D.rect(graphics, x, y, width, height, height / 2f, ColorUtil.multiplyAlpha(ColorUtil.withAlpha(Theme.SURFACE, 170), alpha));
        Render2D.outline(graphics, x, y, width, height, height / 2f, 0.75f, ColorUtil.multiplyAlpha(Theme.BORDER, alpha));
        Render2D.centeredText(graphics, this.font, hint, this.uiWidth / 2f, y + 4f, ColorUtil.multiplyAlpha(Theme.TEXT_MUTED, alpha));
    }

    /**
     * A panel being dragged always wins, even when the cursor leaves it; otherwise the last panel
     * in the list under the cursor, which is the one drawn on top; null when none.
     */
    private Panel topMostAt(double mx, double my) {
        for (int i = this.panels.size() - 1; i >= 0; i--) {
            Panel panel = this.panels.get(i);
            if (panel.isDragging()) {
                return panel;
            }
        }
        for (int i = this.panels.size() - 1; i >= 0; i--) {
            if (this.panels.get(i).isInside(mx, my)) {
                return this.panels.get(i);
            }
        }
        return null;
    }

    /**
     * While closing, or when the click skips the intro, the click is consumed and does nothing
     * else.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (this.closing || skipIntro()) {
            return true;
        }
        double mx = event.x() / this.uiScale;
        double my = event.y() / this.uiScale;
        // Any click ends an active key capture or text edit before routing, including clicks
        // elsewhere.
        KeybindComponent.stopListening();
        TextComponent.stopEditing();

        if (this.search.mouseClicked(mx, my)) {
            return true;
        }
        // Front to back: the clicked panel moves to the end of the list, so it is drawn last and
        // tested first next time.
        for (int i = this.panels.size() - 1; i >= 0; i--) {
            Panel panel = this.panels.get(i);
            if (!panel.isInside(mx, my)) {
                continue;
            }
            this.panels.remove(i);
            this.panels.add(panel);
            // A left double-click on the header of a user-moved panel clears custom, lets
            // layoutPanels put it back in its row, and saves.
            if (doubleClick && event.button() == 0 && panel.isOverHeader(mx, my) && panel.state().custom) {
                panel.state().custom = false;
                layoutPanels();
                panel.clampTo(this.uiWidth, this.uiHeight);
                GuiConfig.save();
                return true;
            }
            // The click is consumed once it lands inside a panel, whatever the panel does with it.
            panel.mouseClicked(mx, my, event.button());
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        boolean moved = false;
        for (Panel panel : this.panels) {
            // Dragging is read before mouseReleased is called on the panel, so the state from the
            // press is what counts; positions are saved only when some panel was being dragged.
            moved |= panel.isDragging();
            panel.mouseReleased();
        }
        if (moved) {
            GuiConfig.save();
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        double mx = event.x() / this.uiScale;
        double my = event.y() / this.uiScale;
        // A dragged panel takes the whole gesture; otherwise every panel gets the drag for its own
        // content.
        for (Panel panel : this.panels) {
            if (panel.isDragging()) {
                panel.drag(mx, my, this.uiWidth, this.uiHeight);
                return true;
            }
        }
        for (Panel panel : this.panels) {
            panel.dragContent(mx, my);
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Scroll coordinates are divided by uiScale per call; the first panel from the front that
        // returns true consumes the scroll.
        if (skipIntro()) {
            return true;
        }
        for (int i = this.panels.size() - 1; i >= 0; i--) {
            if (this.panels.get(i).mouseScrolled(mx / this.uiScale, my / this.uiScale, scrollY)) {
                return true;
            }
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Skipping the intro does not consume the key, so the same press still reaches the
        // handlers below.
        this.swallowNextChar = false;
        skipIntro();
        if (TextComponent.handleKey(event)) {
            return true;
        }
        // A key taken by a keybind capture also drops the character event that follows it, so that
        // key does not also type into the search field.
        if (KeybindComponent.handleKey(event)) {
            this.swallowNextChar = true;
            return true;
        }
        if (this.search.keyPressed(event)) {
            return true;
        }
        // The close key is tested after the text, keybind and search handlers, so a key they
        // consume never closes the menu.
        if (BelnovanClient.clickGuiKey().matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (this.swallowNextChar) {
            this.swallowNextChar = false;
            return true;
        }
        // While closing, characters no longer reach text fields or the search field.
        if (!this.closing && TextComponent.handleChar(event)) {
            return true;
        }
        if (!this.closing && this.search.charTyped(event)) {
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public void onClose() {
        if (this.closing) {
            return;
        }
        this.closing = true;
        this.progress = 1f;
        KeybindComponent.stopListening();
        TextComponent.stopEditing();
        this.search.setFocused(false);
        GuiConfig.save();
        ModuleConfig.save();
    }

    @Override
    public void removed() {
        GuiConfig.save();
        ModuleConfig.save();
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
