/*
 * Lists every registry block whose default state is not air in a two-column, scrollable grid. The
 * user filters it with a search query and an All/Selected tab, toggles blocks in a
 * BlockListSetting, and edits a selected block's colour in a popover. The constructor captures the
 * registry once into a sorted entry list. Each frame, extractRenderState re-filters (cached),
 * writes the window and list geometry into fields, and draws header, tabs, list, footer and
 * popover. The input handlers hit-test against those same fields, so they rely on at least one
 * rendered frame. The editing/picker pair is shared by render and input code, and closing saves
 * before returning to the parent screen.
 */
package dev.belnovan.v6.gui;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.component.ColorPickerWidget;
import dev.belnovan.v6.gui.component.SearchField;
import dev.belnovan.v6.gui.util.Animation;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.gui.util.Easing;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.setting.BlockListSetting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** Search any block in the registry and pick its colour. */
public final class BlockPickerScreen extends Screen {

	private static final Identifier SEARCH_ICON = Belnovan.id("textures/gui/icon/search.png");
	/**
	 * Time base for the looping shader effects; time is measured in seconds from this moment.
	 */
	private static final long EPOCH = Util.getNanos();

	private static final float CELL_H = 22f, CELL_GAP = 4f;
	private static final float PAD = 10f, HEADER_H = 34f;

	private final @Nullable Screen parent;
	private final BlockListSetting setting;
	private final List<Entry> entries = new ArrayList<>();

	private final SearchField search = new SearchField("Search any block...");
	private final Animation scroll = new Animation(18f, 0f);
	/**
	 * Eases between 0 and 1 following tab; the fractional value slides the tab pill and blends the
	 * label colours.
	 */
	private final Animation tabAnim = new Animation(16f, 0f); // 0 All, 1 Selected
	private List<Entry> filtered = List.of();
	/**
	 * Null so the first refilter call never matches the cache and always builds the list.
	 */
	private String lastQuery = null;
	/**
	 * Cache keys for refilter; lastVersion is compared with setting.version() to notice selection
	 * changes.
	 */
	private int lastTab = -1, lastVersion = -1;
	private int tab; // 0 = All, 1 = Selected
	/**
	 * progress is the 0..1 open-animation value, delta the clamped frame time in seconds, time the
	 * wrapped shader clock.
	 */
	private float progress, delta, time;
	private long lastFrame = -1;

	private @Nullable Entry hovered;
	/**
	 * Set by renderList only while the mouse is over the right 18 px of a cell; reset every frame
	 * together with hovered.
	 */
	private boolean hoveredSwatch;

	// Inline colour popover, opened from a selected block's swatch or by right-clicking it.
	private @Nullable Entry editing;
	private @Nullable ColorPickerWidget picker;
	private final Animation popover = new Animation(18f, 0f);
	private float popX, popY;
	private static final float POP_W = 150f, POP_PAD = 8f, POP_H = 107f;

	/**
	 * Window and list bounds recomputed every frame; mouseClicked and entryAt hit-test against the
	 * last frame's values.
	 */
	private float wx, wy, ww, wh;
	private float listX, listY, listW, listH;

	public BlockPickerScreen(@Nullable Screen parent, BlockListSetting setting) {
		super(Component.literal("Block Search"));
		this.parent = parent;
		this.setting = setting;

		// Blocks with no item form get ItemStack.EMPTY and are later drawn as a map-colour square.
		// A missing key becomes "", so id matching simply never hits.
		for (Block block : BuiltInRegistries.BLOCK) {
			if (block.defaultBlockState().isAir()) continue;
			Identifier id = BuiltInRegistries.BLOCK.getKey(block);
			String name = block.getName().getString();
			Item item = block.asItem();
			ItemStack icon = item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
			int mapColor = block.defaultMapColor().col;
			entries.add(new Entry(block, name, id == null ? "" : id.toString(), name.toLowerCase(Locale.ROOT), icon, mapColor));
		}
		// Sorted once by lowercase name; refilter preserves this order, so both tabs list
		// alphabetically.
		entries.sort(Comparator.comparing(e -> e.lowerName));
	}

	private void refilter() {
		String query = search.query().toLowerCase(Locale.ROOT);
		// Skips work when nothing relevant changed. On the All tab a selection change is ignored
		// because membership does not affect that list. For example, toggling a block while "oak"
		// is typed on tab 0 returns here.
		if (query.equals(lastQuery) && tab == lastTab && (tab == 0 || setting.version() == lastVersion)) return;
		// Only a new query or tab jumps back to the top; a selection-only refresh on the Selected
		// tab keeps the scroll position.
		boolean resetScroll = !query.equals(lastQuery) || tab != lastTab;
		lastQuery = query;
		lastTab = tab;
		lastVersion = setting.version();

		List<Entry> result = new ArrayList<>();
		for (Entry entry : entries) {
			if (tab == 1 && !setting.contains(entry.block)) continue;
			// A block matches when the query is empty or is a substring of its lowercase name or
			// its id string.
			if (!query.isEmpty() && !entry.lowerName.contains(query) && !entry.id.contains(query)) continue;
			result.add(entry);
		}
		this.filtered = result;
		if (resetScroll) this.scroll.snap(0);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		long now = Util.getNanos();
		// The first frame gets zero delta, and a stall is capped at 0.1 s so animations do not
		// jump. At 60 fps delta is about 0.0167.
		this.delta = lastFrame < 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
		this.lastFrame = now;
		// Wrapped at 3600 s so the float clock stays small and keeps sub-frame precision.
		this.time = (now - EPOCH) / 1_000_000_000f % 3600f;
		// Reaches 1 after 0.30 s of frames, e.g. about 18 frames at 60 fps.
		this.progress = Math.min(1f, this.progress + this.delta / 0.30f);
		if (this.minecraft.level == null) this.extractPanorama(g, partialTick);
		if (this.minecraft.options.getMenuBackgroundBlurriness() >= 1) {
			g.blurBeforeThisStratum();
		}
		Render2D.backdrop(g, this.time, 1f, Theme.BACKDROP_TINT, Theme.ACCENT, Theme.ACCENT_2);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		refilter();
		float appear = Easing.outCubic(this.progress);
		tabAnim.target(this.tab).update(this.delta);

		// The window is capped at 400x330 but keeps a 16 px margin on small screens. With width
		// 300, ww becomes 268.
		ww = Math.min(400, this.width - 32);
		wh = Math.min(330, this.height - 32);
		wx = Math.round((this.width - ww) / 2f);
		// While opening, the window starts 14 px low and slides up as appear reaches 1.
		wy = Math.round((this.height - wh) / 2f) + (1f - appear) * 14f;
		float r = 10f;

		// Open animation: uniform scale blooming from the window centre.
		g.pose().pushMatrix();
		// Translate to the centre, scale, then translate back so the bloom pivots on the window
		// centre rather than the origin.
		float scale = 0.95f + 0.05f * Easing.outBack(appear);
		g.pose().translate(wx + ww / 2f, wy + wh / 2f);
		g.pose().scale(scale, scale);
		g.pose().translate(-(wx + ww / 2f), -(wy + wh / 2f));

		// Panel
		Render2D.shadow(g, wx, wy + 6, ww, wh, r, 22, ColorUtil.multiplyAlpha(Theme.SHADOW, appear));
		Render2D.glowGradientH(g, wx, wy, ww, wh, r, 12,
				ColorUtil.withAlpha(Theme.ACCENT, Math.round(45 * appear)), ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(45 * appear)));
		Render2D.gradientV(g, wx, wy, ww, wh, r, ColorUtil.multiplyAlpha(Theme.PANEL_TOP, appear), ColorUtil.multiplyAlpha(Theme.PANEL_BOTTOM, appear));
		Render2D.gradientV(g, wx, wy, ww, HEADER_H + r, r,
				ColorUtil.withAlpha(0xFFFFFF, Math.round(18 * appear)), ColorUtil.withAlpha(0xFFFFFF, 0));
		Render2D.outline(g, wx, wy, ww, wh, r, 0.75f, ColorUtil.multiplyAlpha(Theme.BORDER, appear));
		Render2D.sweepOutline(g, wx, wy, ww, wh, r, 1f,
				ColorUtil.withAlpha(Theme.ACCENT, Math.round(200 * appear)), ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(200 * appear)), this.time * 0.3f);

		renderHeader(g, mouseX, mouseY, appear);

		// Search row
		float rowY = wy + HEADER_H + 4;
		float tabsW = 112;
		// The search box takes what remains after three paddings and the 112 px tabs; for ww 400
		// that is 258 px.
		float searchW = ww - PAD * 3 - tabsW;
		this.search.render(g, this.font, wx + PAD, rowY, searchW, 20, mouseX, mouseY, this.delta, this.time, appear);
		renderTabs(g, wx + PAD * 2 + searchW, rowY, tabsW, 20, mouseX, mouseY, appear);

		// List
		this.listX = wx + PAD;
		this.listY = rowY + 20 + 8;
		// 6 px is held back on the right for the scrollbar drawn at listX + listW + 3.
		this.listW = ww - PAD * 2 - 6;
		this.listH = (wy + wh - PAD - 14) - this.listY;
		renderList(g, mouseX, mouseY, appear);

		// Footer
		String footer;
		// The footer describes the hovered cell if any, otherwise the count of the current
		// filtered list.
		if (this.hovered != null) {
			footer = setting.contains(this.hovered.block) ? this.hovered.id + "  \u00b7  click the dot to change its colour" : this.hovered.id;
		} else {
			footer = filtered.size() + " blocks  \u00b7  click to add or remove";
		}
		Render2D.text(g, this.font, footer, wx + PAD, wy + wh - PAD - 7, ColorUtil.multiplyAlpha(Theme.TEXT_MUTED, appear));

		// Colour popover floats above everything in the window.
		renderPopover(g, appear);

		g.pose().popMatrix();
	}

	private void openPopover(Entry entry, double mx, double my) {
		this.editing = entry;
		Block block = entry.block;
		// The picker starts from the stored colour, and every change it reports is written
		// straight into the setting.
		this.picker = new ColorPickerWidget(setting.color(block), argb -> setting.setColor(block, argb));
		// Opens 8 px right of the cursor but is clamped so the right edge stays 6 px inside the
		// window.
		popX = (float) Math.min(mx + 8, wx + ww - POP_W - 6);
		// The vertical position is clamped between 6 px below the window top and 6 px above its
		// bottom. A click at wy + 10 gives popY = wy + 6.
		popY = (float) Math.max(wy + 6, Math.min(my - 20, wy + wh - POP_H - 6));
		popover.snap(0f);
	}

	private void closePopover() {
		this.editing = null;
		this.picker = null;
	}

	private void renderPopover(GuiGraphicsExtractor g, float alpha) {
		// The animation target is fed every frame, including after closing, so it heads back to 0
		// before the next open snaps it.
		popover.target(this.editing != null).update(this.delta);
		if (this.editing == null || this.picker == null) return;

		float o = Easing.outCubic(popover.get());
		float a = alpha * o;
		float r = 8f;

		g.pose().pushMatrix();
		float scale = 0.92f + 0.08f * o;
		g.pose().translate(popX, popY);
		g.pose().scale(scale, scale);
		g.pose().translate(-popX, -popY);

		int color = setting.color(this.editing.block);

		Render2D.shadow(g, popX, popY + 4, POP_W, POP_H, r, 16, ColorUtil.multiplyAlpha(Theme.SHADOW, a));
		Render2D.glowGradientH(g, popX, popY, POP_W, POP_H, r, 9,
				ColorUtil.withAlpha(color, Math.round(70 * a)), ColorUtil.withAlpha(color, Math.round(70 * a)));
		Render2D.gradientV(g, popX, popY, POP_W, POP_H, r, ColorUtil.multiplyAlpha(Theme.PANEL_TOP, a), ColorUtil.multiplyAlpha(Theme.PANEL_BOTTOM, a));
		Render2D.outline(g, popX, popY, POP_W, POP_H, r, 1f, ColorUtil.withAlpha(color, Math.round(200 * a)));

		float tx = popX + POP_PAD, ty = popY + POP_PAD;
		Render2D.circle(g, tx + 3.5f, ty + 3.5f, 3.5f, ColorUtil.multiplyAlpha(ColorUtil.withAlpha(color, 255), a));
		String title = this.editing.name;
		int max = (int) (POP_W - POP_PAD * 2 - 12);
		if (font.width(title) > max) title = font.plainSubstrByWidth(title, max - font.width("...")) + "...";
		Render2D.text(g, font, title, tx + 11, ty, ColorUtil.multiplyAlpha(Theme.TEXT, a));

		// Syncs the picker from the setting each frame unless a drag is in progress, so the user's
		// drag is not overwritten mid-gesture.
		if (!this.picker.isDragging()) this.picker.setColor(color);
		this.picker.render(g, font, tx, ty + 14, POP_W - POP_PAD * 2, a);

		g.pose().popMatrix();
	}

	/**
	 * Draws title, selection count and the Done/Clear buttons. mouseClicked recomputes the same
	 * button geometry, so both must change together.
	 */
	private void renderHeader(GuiGraphicsExtractor g, int mouseX, int mouseY, float alpha) {
		// Icon chip
		float chip = 18f;
		float cx = wx + PAD, cy = wy + (HEADER_H - chip) / 2f + 2f;
		Render2D.glowGradientH(g, cx, cy, chip, chip, 5, 6,
				ColorUtil.withAlpha(Theme.ACCENT, Math.round(80 * alpha)), ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(80 * alpha)));
		Render2D.gradientH(g, cx, cy, chip, chip, 5, ColorUtil.multiplyAlpha(Theme.ACCENT, alpha), ColorUtil.multiplyAlpha(Theme.ACCENT_2, alpha));
		Render2D.gradientV(g, cx, cy, chip, chip, 5, ColorUtil.withAlpha(0xFFFFFF, Math.round(60 * alpha)), ColorUtil.withAlpha(0xFFFFFF, 0));
		Render2D.icon(g, SEARCH_ICON, cx + 4, cy + 4, chip - 8, ColorUtil.multiplyAlpha(0xFFFFFFFF, alpha));

		float tx = cx + chip + 8;
		Render2D.gradientText(g, this.font, "Block Search", tx, cy, Theme.TEXT, ColorUtil.lerp(Theme.ACCENT, Theme.TEXT, 0.4f), -this.time * 0.2f, true, alpha);
		String sub = setting.get().size() + " selected";
		Render2D.text(g, this.font, sub, tx, cy + 10, ColorUtil.multiplyAlpha(Theme.TEXT_MUTED, alpha));

		// Done button (accent), Clear button (ghost)
		float bh = 16f;
		float by = wy + (HEADER_H - bh) / 2f + 2f;
		float doneW = this.font.width("Done") + 18;
		float doneX = wx + ww - PAD - doneW;
		boolean doneHover = inside(mouseX, mouseY, doneX, by, doneW, bh);
		Render2D.glowGradientH(g, doneX, by, doneW, bh, bh / 2f, doneHover ? 8 : 5,
				ColorUtil.withAlpha(Theme.ACCENT, Math.round((doneHover ? 140 : 80) * alpha)),
				ColorUtil.withAlpha(Theme.ACCENT_2, Math.round((doneHover ? 140 : 80) * alpha)));
		Render2D.gradientH(g, doneX, by, doneW, bh, bh / 2f, ColorUtil.multiplyAlpha(Theme.ACCENT, alpha), ColorUtil.multiplyAlpha(Theme.ACCENT_2, alpha));
		Render2D.centeredText(g, this.font, "Done", doneX + doneW / 2f, by + 4, ColorUtil.multiplyAlpha(0xFFFFFFFF, alpha));

		float clearW = this.font.width("Clear") + 18;
		float clearX = doneX - 6 - clearW;
		boolean clearHover = inside(mouseX, mouseY, clearX, by, clearW, bh);
		Render2D.rect(g, clearX, by, clearW, bh, bh / 2f, ColorUtil.withAlpha(0xFFFFFF, Math.round((clearHover ? 30 : 14) * alpha)));
		Render2D.outline(g, clearX, by, clearW, bh, bh / 2f, 0.75f, ColorUtil.multiplyAlpha(Theme.BORDER, alpha));
		Render2D.centeredText(g, this.font, "Clear", clearX + clearW / 2f, by + 4, ColorUtil.multiplyAlpha(clearHover ? Theme.TEXT : Theme.TEXT_DIM, alpha));
	}

	private void renderTabs(GuiGraphicsExtractor g, float x, float y, float w, float h, int mouseX, int mouseY, float alpha) {
		float r = h / 2f;
		Render2D.rect(g, x, y, w, h, r, ColorUtil.multiplyAlpha(Theme.SURFACE, alpha));
		Render2D.outline(g, x, y, w, h, r, 0.75f, ColorUtil.multiplyAlpha(Theme.BORDER, alpha));
		// Each tab gets half of the inner width; with w 112, half is 54 and the pill moves from x
		// + 2 to x + 56.
		float half = (w - 4) / 2f;
		float pillX = x + 2 + half * this.tabAnim.get();
		Render2D.glowGradientH(g, pillX, y + 2, half, h - 4, r - 2, 5,
				ColorUtil.withAlpha(Theme.ACCENT, Math.round(70 * alpha)), ColorUtil.withAlpha(Theme.ACCENT_2, Math.round(70 * alpha)));
		Render2D.gradientH(g, pillX, y + 2, half, h - 4, r - 2, ColorUtil.multiplyAlpha(Theme.ACCENT, alpha), ColorUtil.multiplyAlpha(Theme.ACCENT_2, alpha));

		String[] labels = {"All", "Selected"};
		for (int i = 0; i < 2; i++) {
			// Label brightness follows the pill: t is 1 when tabAnim equals i and falls to 0 one
			// tab away.
			float t = 1f - Math.min(1f, Math.abs(this.tabAnim.get() - i));
			int color = ColorUtil.lerp(Theme.TEXT_DIM, 0xFFFFFFFF, t);
			Render2D.centeredText(g, this.font, labels[i], x + 2 + half * i + half / 2f, y + (h - 8) / 2f, ColorUtil.multiplyAlpha(color, alpha));
		}
	}

	private void renderList(GuiGraphicsExtractor g, int mouseX, int mouseY, float alpha) {
		final int columns = 2;
		float cellW = (this.listW - CELL_GAP * (columns - 1)) / columns;
		// Rows round up, so 5 entries give 3 rows and contentH = 3 * 26 - 4 = 74.
		int rows = (this.filtered.size() + columns - 1) / columns;
		float contentH = rows * (CELL_H + CELL_GAP) - CELL_GAP;
		float maxScroll = Math.max(0f, contentH - this.listH);
		// The target is clamped every frame, so shrinking the list or over-scrolling pulls the
		// offset back within 0..maxScroll.
		this.scroll.target(Math.max(0f, Math.min(this.scroll.target(), maxScroll))).update(this.delta);
		float offset = this.scroll.get();

		this.hovered = null;
		this.hoveredSwatch = false;
		// Cells partly scrolled outside the list area must not report hover, so hit-tests also
		// require the pointer inside the list.
		boolean overList = inside(mouseX, mouseY, this.listX, this.listY, this.listW, this.listH);

		Render2D.pushClip(g, this.listX - 2, this.listY, this.listW + 4, this.listH);

		if (this.filtered.isEmpty()) {
			String message = this.tab == 1 ? "Nothing selected yet" : "No blocks match \"" + search.query() + "\"";
			Render2D.centeredText(g, this.font, message, this.listX + this.listW / 2f, this.listY + this.listH / 2f - 4, ColorUtil.multiplyAlpha(Theme.TEXT_MUTED, alpha));
		}
		// Only visible rows are drawn. With offset 60 the first row is 2, and the +1 on lastRow
		// covers a partially shown row at the bottom.
		int firstRow = Math.max(0, (int) (offset / (CELL_H + CELL_GAP)));
		int lastRow = Math.min(rows - 1, (int) ((offset + this.listH) / (CELL_H + CELL_GAP)) + 1);
		for (int row = firstRow; row <= lastRow; row++) {
			for (int col = 0; col < columns; col++) {
				int index = row * columns + col;
				if (index >= this.filtered.size()) break;
				Entry entry = this.filtered.get(index);
				float cx = this.listX + col * (cellW + CELL_GAP);
				float cy = this.listY + row * (CELL_H + CELL_GAP) - offset;
				boolean hover = overList && inside(mouseX, mouseY, cx, cy, cellW, CELL_H);
				if (hover) {
					this.hovered = entry;
					// The last 18 px of a cell is the swatch zone, the same rule isOnSwatch uses
					// for clicks.
					this.hoveredSwatch = mouseX >= cx + cellW - 18;
				}
				renderCell(g, entry, cx, cy, cellW, hover, alpha);
			}
		}
		Render2D.popClip(g);

		// Scrollbar
		if (maxScroll > 0) {
			float trackX = this.listX + this.listW + 3;
			Render2D.rect(g, trackX, this.listY, 2, this.listH, 1, ColorUtil.withAlpha(0xFFFFFF, Math.round(14 * alpha)));
			// The thumb is proportional to the visible fraction but at least 18 px. With listH 200
			// and contentH 800 it is 50 px tall.
			float thumbH = Math.max(18f, this.listH * this.listH / contentH);
			float thumbY = this.listY + (this.listH - thumbH) * (offset / maxScroll);
			Render2D.gradientV(g, trackX, thumbY, 2, thumbH, 1, ColorUtil.multiplyAlpha(Theme.ACCENT, alpha), ColorUtil.multiplyAlpha(Theme.ACCENT_2, alpha));
		}
	}

	private void renderCell(GuiGraphicsExtractor g, Entry entry, float x, float y, float w, boolean hover, float alpha) {
		boolean selected = setting.contains(entry.block);
		int blockColor = setting.color(entry.block);

		float r = 5f;
		if (selected) {
			Render2D.gradientH(g, x, y, w, CELL_H, r,
					ColorUtil.withAlpha(blockColor, Math.round(64 * alpha)), ColorUtil.withAlpha(blockColor, Math.round(16 * alpha)));
			Render2D.outlineGradientH(g, x, y, w, CELL_H, r, 0.75f,
					ColorUtil.withAlpha(blockColor, Math.round(210 * alpha)), ColorUtil.withAlpha(blockColor, Math.round(70 * alpha)));
		} else {
			Render2D.rect(g, x, y, w, CELL_H, r, ColorUtil.withAlpha(0xFFFFFF, Math.round((hover ? 22 : 9) * alpha)));
		}

		// Item icon (vanilla item render)
		float iconX = x + 4, iconY = y + 3;
		if (!entry.icon.isEmpty()) {
			// Item rendering takes no alpha, so the icon is held back until the fade is mostly
			// done instead of popping in fully opaque.
			if (alpha >= 0.75f) {
				g.pose().pushMatrix();
				g.pose().translate(iconX, iconY);
				g.item(entry.icon, 0, 0);
				g.pose().popMatrix();
			}
		} else {
			// OR-ing 0xFF000000 makes the map colour opaque before the fade alpha is applied.
			Render2D.rect(g, iconX + 2, iconY + 2, 12, 12, 3, ColorUtil.multiplyAlpha(0xFF000000 | entry.mapColor, alpha));
			Render2D.outline(g, iconX + 2, iconY + 2, 12, 12, 3, 0.75f, ColorUtil.withAlpha(0xFFFFFF, Math.round(60 * alpha)));
		}

		// Name
		float textX = iconX + 16 + 5;
		// Reserves 18 px on the right for the swatch; overlong names are cut to fit and given
		// "...".
		float maxText = w - (textX - x) - 18;
		String name = entry.name;
		if (font.width(name) > maxText) name = font.plainSubstrByWidth(name, (int) (maxText - font.width("...")) ) + "...";
		int textColor = selected ? Theme.TEXT : hover ? ColorUtil.lerp(Theme.TEXT_DIM, Theme.TEXT, 0.6f) : Theme.TEXT_DIM;
		Render2D.text(g, this.font, name, textX, y + 7, ColorUtil.multiplyAlpha(textColor, alpha));

		// Swatch dot: the selected colour for picked blocks, a plain ring otherwise.
		float cr = 4.5f, ccx = x + w - 10, ccy = y + CELL_H / 2f;
		if (selected) {
			boolean swatchHover = hover && this.hoveredSwatch;
			float sr = cr + (swatchHover ? 1f : 0f);
			Render2D.shadow(g, ccx - sr, ccy - sr, sr * 2, sr * 2, sr, swatchHover ? 6 : 4,
					ColorUtil.withAlpha(blockColor, Math.round(170 * alpha)));
			Render2D.circle(g, ccx, ccy, sr, ColorUtil.multiplyAlpha(ColorUtil.withAlpha(blockColor, 255), alpha));
			Render2D.outline(g, ccx - sr, ccy - sr, sr * 2, sr * 2, sr, 0.75f,
					ColorUtil.withAlpha(0xFFFFFF, Math.round((swatchHover ? 220 : 120) * alpha)));
		} else {
			Render2D.outline(g, ccx - cr, ccy - cr, cr * 2, cr * 2, cr, 0.75f,
					ColorUtil.withAlpha(0xFFFFFF, Math.round((hover ? 120 : 50) * alpha)));
		}
	}

	// --- input ----------------------------------------------------------------

	private @Nullable Entry entryAt(double mx, double my) {
		if (!inside(mx, my, this.listX, this.listY, this.listW, this.listH)) return null;
		float cellW = (this.listW - CELL_GAP) / 2f;
		double rel = my - this.listY + this.scroll.get();
		int row = (int) Math.floor(rel / (CELL_H + CELL_GAP));
		// The 4 px gap under each row is a miss: rel 24 gives row 0, and 24 > 22 returns null.
		if (rel - row * (CELL_H + CELL_GAP) > CELL_H) return null;
		int col;
		if (mx <= this.listX + cellW) col = 0;
		else if (mx >= this.listX + cellW + CELL_GAP) col = 1;
		else return null;
		int index = row * 2 + col;
		return index >= 0 && index < this.filtered.size() ? this.filtered.get(index) : null;
	}

	private boolean isOnSwatch(double mx) {
		float cellW = (this.listW - CELL_GAP) / 2f;
		// The column is chosen by the same midpoint rule as entryAt. It is only called after
		// entryAt found a cell, so points in the gap never reach it.
		float cellX = mx <= this.listX + cellW ? this.listX : this.listX + cellW + CELL_GAP;
		return mx >= cellX + cellW - 18;
	}

	private static boolean inside(double mx, double my, float x, float y, float w, float h) {
		return mx >= x && mx <= x + w && my >= y && my <= y + h;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		double mx = event.x(), my = event.y();

		// While the popover is open it takes every click. Left clicks inside go to the picker; any
		// click outside closes it without reaching the rest of the screen.
		if (this.editing != null && this.picker != null) {
			if (mx >= popX && mx <= popX + POP_W && my >= popY && my <= popY + POP_H) {
				if (event.button() == 0) this.picker.mouseClicked(mx, my);
				return true;
			}
			closePopover(); // click elsewhere dismisses, and is swallowed
			return true;
		}

		if (this.search.mouseClicked(mx, my)) return true;

		float bh = 16f;
		float by = wy + (HEADER_H - bh) / 2f + 2f;
		float doneW = this.font.width("Done") + 18;
		float doneX = wx + ww - PAD - doneW;
		float clearW = this.font.width("Clear") + 18;
		float clearX = doneX - 6 - clearW;
		if (inside(mx, my, doneX, by, doneW, bh)) { onClose(); return true; }
		// Clear goes through the setting; the Selected tab reflects it once refilter sees the
		// version change.
		if (inside(mx, my, clearX, by, clearW, bh)) { setting.clear(); return true; }

		float rowY = wy + HEADER_H + 4;
		float tabsW = 112;
		float tabsX = wx + PAD * 2 + (ww - PAD * 3 - tabsW);
		// The left half selects All (0), the right half Selected (1); refilter picks this up next
		// frame and resets the scroll.
		if (inside(mx, my, tabsX, rowY, tabsW, 20)) { this.tab = mx < tabsX + tabsW / 2f ? 0 : 1; return true; }

		Entry clicked = entryAt(mx, my);
		if (clicked != null) {
			boolean selected = setting.contains(clicked.block);
			// On a selected block, a right click anywhere or a left click on the swatch opens the
			// colour editor. Otherwise a left click toggles membership, and a right click on an
			// unselected block is consumed with no effect.
			if (selected && (event.button() == 1 || (event.button() == 0 && isOnSwatch(mx)))) {
				openPopover(clicked, mx, my);
			} else if (event.button() == 0) {
				setting.toggle(clicked.block);
			}
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		// Drags go to the picker whenever one exists, so the list cannot react to drags while the
		// popover is open.
		if (this.picker != null) {
			this.picker.mouseDragged(event.x(), event.y());
			return true;
		}
		return super.mouseDragged(event, dx, dy);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (this.picker != null) this.picker.mouseReleased();
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
		if (this.editing != null) return true; // popover owns the scroll
		// One wheel notch moves 1.5 rows (39 px), and positive scrollY scrolls up. The range is
		// clamped later in renderList.
		this.scroll.target(this.scroll.target() - (float) scrollY * (CELL_H + CELL_GAP) * 1.5f);
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// With the popover open, ESC closes only the popover; otherwise ESC falls through to the
		// search field and then the screen.
		if (this.editing != null && event.key() == GLFW.GLFW_KEY_ESCAPE) { // ESC closes the popover, not the window
			closePopover();
			return true;
		}
		if (this.search.keyPressed(event)) return true;
		return super.keyPressed(event);
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		if (this.search.charTyped(event)) return true;
		return super.charTyped(event);
	}

	@Override
	public void onClose() { ModuleConfig.save(); this.minecraft.gui.setScreen(this.parent); }

	@Override
	public boolean isPauseScreen() { return false; }

	/**
	 * One captured registry block: lowerName and id are the search keys, icon may be empty,
	 * mapColor is the RGB fallback swatch.
	 */
	private record Entry(Block block, String name, String id, String lowerName, ItemStack icon, int mapColor) {}
}
