/*
 * Draws a filled or outlined box, and optionally a tracer line, around every other player within
 * range, and a floating tag with their name, health and distance. Boxes and lines are submitted as
 * gizmos in the level render pass. Tags are built in a separate step: at the end of level
 * extraction, each player's head point is projected to screen coordinates and a snapshot list is
 * published in the volatile tags field. The HUD element then reads that list and draws it. The two
 * halves share only that list, so the HUD draws whatever the most recent extraction produced.
 */
package dev.belnovan.v6.module.impl.render;

import dev.belnovan.v6.Belnovan;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.gui.util.ColorUtil;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.render.Render2D;
import dev.belnovan.v6.render.WorldProjector;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.ColorSetting;
import dev.belnovan.v6.setting.NumberSetting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Player ESP - outline other players, optionally with a tracer line and information
 * above their heads.
 *
 * <p>The box and tracer are submitted as gizmos; {@code alwaysOnTop} is what puts them
 * through walls. The tags are projected during level extraction and drawn on the HUD.
 * While the name tag setting is on, {@link #replacesVanillaNameTags()} reports that
 * vanilla's name tags are replaced.
 */
public final class PlayerEsp extends Module {

    private static final Identifier HEART = Belnovan.id("textures/gui/icon/heart.png");
    private static final int HEART_COLOR = 0xFFFF4F6E;

    /**
     * Its alpha is the ceiling for fill and tracer opacity, which are percentages of it rather
     * than absolute values.
     */
    private final ColorSetting color = add(new ColorSetting("Color", 0xFFFF3D6E));
    private final NumberSetting range = add(new NumberSetting("Range", 256, 8, 512, 8, " m"));
    private final BoolSetting fill = add(new BoolSetting("Fill", true));
    /**
     * Scales the color's alpha: with alpha 255 at 12%, the fill alpha is round(30.6) = 31.
     */
    private final NumberSetting fillOpacity = add(new NumberSetting("Fill Opacity", 12, 0, 100, 1, "%"));
    private final BoolSetting outline = add(new BoolSetting("Outline", true));
    private final NumberSetting outlineWidth = add(new NumberSetting("Outline Width", 2, 0.5, 6, 0.1, ""));
    private final BoolSetting tracers = add(new BoolSetting("Tracers", true));
    /**
     * With alpha 255 at 85%, tracers get round(216.75) = 217.
     */
    private final NumberSetting tracerOpacity = add(new NumberSetting("Tracer Opacity", 85, 5, 100, 1, "%"));
    private final NumberSetting tracerWidth = add(new NumberSetting("Tracer Width", 1.5, 0.5, 6, 0.1, ""));
    private final BoolSetting throughWalls = add(new BoolSetting("Through Walls", true));

    private final BoolSetting hearts = add(new BoolSetting("Hearts", true));
    private final BoolSetting nameTag = add(new BoolSetting("Name Tag", true));
    private final BoolSetting distance = add(new BoolSetting("Distance", false));

    /**
     * Number of players boxed in the latest gizmo pass, or zero after disabling.
     */
    private int drawn;
    /** Tags projected during extraction, drawn at HUD time. Swapped as a whole instead of cleared. */
    private volatile List<Tag> tags = List.of();

    /**
     * All three callbacks stay registered for the object's lifetime and check isEnabled() on every
     * call, so toggling the module needs no re-registration.
     */
    public PlayerEsp() {
        super("Player ESP", "See players through walls", Category.RENDER);
        // Each sub-setting is shown, indented, only while its parent toggle is on.
        fillOpacity.visibleWhen(fill::enabled);
        fillOpacity.indent();
        outlineWidth.visibleWhen(outline::enabled);
        outlineWidth.indent();
        tracerOpacity.visibleWhen(tracers::enabled);
        tracerOpacity.indent();
        tracerWidth.visibleWhen(tracers::enabled);
        tracerWidth.indent();
        LevelRenderEvents.BEFORE_GIZMOS.register(context -> {
            if (isEnabled()) guard(() -> drawBoxes(context));
        });
        // Captured during extraction, not drawn there: the tags are drawn later by the HUD layer.
        LevelExtractionEvents.END_EXTRACTION.register(context -> {
            // With no tag part enabled, an empty list is published so the HUD draws nothing left
            // over from an earlier frame.
            if (!isEnabled() || !(nameTag.enabled() || hearts.enabled() || distance.enabled())) {
                tags = List.of();
                return;
            }
            // A fresh list replaces the reference; the old one is never mutated, so a HUD reader
            // holding it stays consistent.
            guard(() -> tags = captureTags(context));
        });
        // After the misc overlays, so the tags sit above them.
        HudElementRegistry.attachElementAfter(VanillaHudElements.MISC_OVERLAYS,
                Belnovan.id("player_esp_tags"), (graphics, deltaTracker) -> {
            if (isEnabled()) guard(() -> drawTags(graphics));
        });
    }

    /** True while ESP draws its own name tags in place of vanilla's. */
    public boolean replacesVanillaNameTags() {
        return isEnabled() && nameTag.enabled();
    }

    @Override
    protected void onDisable() {
        // Drops the buffered tags and the count so nothing from before disabling survives.
        tags = List.of();
        drawn = 0;
    }

    /**
     * Excludes the local player by reference, plus removed entities and spectators.
     */
    private static boolean isTarget(AbstractClientPlayer player, Minecraft mc) {
        return player != mc.player && !player.isRemoved() && !player.isSpectator();
    }

    /**
     * Compares squared distances to avoid a square root: a range of 256 allows up to 65536.
     */
    private boolean inRange(AbstractClientPlayer player, Vec3 from) {
        double r = range.getDouble();
        return player.position().distanceToSqr(from) <= r * r;
    }

    /** Submits the boxes and tracers to the gizmo pass. */
    private void drawBoxes(LevelRenderContext context) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        CameraRenderState camera = context.levelState().cameraRenderState;
        // Without a level or an initialized camera there is nothing to place gizmos against.
        if (level == null || !camera.initialized) return;

        float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        int base = color.argb();
        int alpha = ColorUtil.alpha(base);
        boolean drawBox = fill.enabled() || outline.enabled();
        // A fill or outline color of 0 is how a disabled part is left out of the single shared
        // style.
        int fillColor = fill.enabled() ? ColorUtil.withAlpha(base, Math.round(alpha * fillOpacity.getFloat() / 100f)) : 0;
        GizmoStyle style = new GizmoStyle(outline.enabled() ? base : 0, outlineWidth.getFloat(), fillColor);
        int tracerColor = ColorUtil.withAlpha(base, Math.round(alpha * tracerOpacity.getFloat() / 100f));
        boolean onTop = throughWalls.enabled();

        // Tracers start one block in front of the camera, along its look direction.
        Vector3f forward = camera.orientation.transform(new Vector3f(0, 0, -1));
        Vec3 start = camera.pos.add(forward.x(), forward.y(), forward.z());

        int count = 0;
        try {
            for (AbstractClientPlayer player : level.players()) {
                if (!isTarget(player, mc) || !inRange(player, camera.pos)) continue;
                count++;

                // The box comes from the tick position, so it is shifted by the gap to the
                // interpolated position. This keeps it moving smoothly between ticks instead of
                // jumping once per tick.
                Vec3 offset = player.getPosition(partial).subtract(player.position());
                AABB box = player.getBoundingBox().move(offset);
                if (drawBox) {
                    GizmoProperties cuboid = Gizmos.cuboid(box, style);
                    if (onTop) cuboid.setAlwaysOnTop();
                }
                if (tracers.enabled()) {
                    // Ends at the centre of the same shifted box, so the line and box stay
                    // aligned.
                    GizmoProperties line = Gizmos.line(start, box.getCenter(), tracerColor, tracerWidth.getFloat());
                    if (onTop) line.setAlwaysOnTop();
                }
            }
        } catch (IllegalStateException ignored) {
            // Skip the rest of this frame's boxes rather than failing.
        }
        // Also runs after the catch, recording only the players counted before the exception.
        drawn = count;
    }

    /**
     * Projects every tag to the screen and buffers the result for {@link #drawTags}
     * to render at HUD time. Draws nothing itself.
     */
    private List<Tag> captureTags(LevelExtractionContext context) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = context.level();
        if (level == null) return List.of();

        // Partial tick and camera position both come from the projector, so range checks and
        // distances use the same camera the projection does.
        float partial = WorldProjector.partialTick();
        Vec3 cameraPos = WorldProjector.cameraPos();

        List<Tag> result = new ArrayList<>();
        for (AbstractClientPlayer player : level.players()) {
            if (!isTarget(player, mc) || !inRange(player, cameraPos)) continue;
            Vec3 feet = player.getPosition(partial);
            // Projects a point 0.25 above the top of the bounding box; a null result skips that
            // player.
            float[] screen = WorldProjector.project(
                    feet.add(0, player.getBbHeight() + 0.25, 0));
            if (screen == null) continue;
            // Copies name, health and position now, so the HUD pass reads only this record and
            // never the entity.
            result.add(new Tag(player.getName().getString(), player.getHealth(), player.getMaxHealth(),
                    player.getAbsorptionAmount(), screen[0], screen[1], (float) feet.distanceTo(cameraPos)));
        }
        // Farthest first, so a nearby tag always sits on top of one behind it.
        result.sort(Comparator.comparingDouble(Tag::distance).reversed());
        return result;
    }

    private void drawTags(GuiGraphicsExtractor g) {
        // Reads the volatile field once, so one list is used for the whole loop even if extraction
        // swaps it meanwhile.
        List<Tag> current = tags;
        if (current.isEmpty()) return;
        Font font = Minecraft.getInstance().font;

        boolean showName = nameTag.enabled();
        boolean showHearts = hearts.enabled();
        boolean showDistance = distance.enabled();
        // The ESP color, made opaque, is what ties the tag to the box it describes.
        int accent = ColorUtil.withAlpha(color.argb(), 255);

        for (Tag tag : current) {
            String heartText = formatHearts(tag.health() + tag.absorption());
            String distanceText = showDistance ? Math.round(tag.distance()) + "m" : "";

            float nameW = showName ? font.width(tag.name()) : 0;
            // 9 is the 7-pixel heart icon plus 2 pixels of spacing, matching the text drawn at
            // cursor + 9.
            float heartW = showHearts ? 9 + font.width(heartText) : 0; // heart icon + number
            float distanceW = showDistance ? font.width(distanceText) : 0;
            float gap = (showName && showHearts) ? 6 : 0;
            float distanceGap = (showDistance && (showName || showHearts)) ? 6 : 0;
            // Example: name width 40 and heart text width 10 give heartW 19, gap 6, contentW 65;
            // with distance off, pillW is 77.
            float contentW = nameW + gap + heartW + distanceGap + distanceW;

            float h = 13;
            float barH = showHearts ? 2 : 0;
            float pillW = contentW + 12;
            // 13 without hearts, 17 with them: 2 for the bar plus 2 of spacing above it.
            float pillH = h + (showHearts ? barH + 2 : 0);
            // Centres the pill horizontally on the projected point; rounding keeps edges on whole
            // pixels.
            float x = Math.round(tag.screenX() - pillW / 2f);
            // Anchored by its bottom edge, so a tag with a health bar under it grows up.
            float y = Math.round(tag.screenY() - pillH);

            Render2D.shadow(g, x, y + 1.5f, pillW, h, h / 2f, 6f, ColorUtil.withAlpha(0x000000, 130));
            Render2D.rect(g, x, y, pillW, h, h / 2f, ColorUtil.withAlpha(0x0D0C15, 215));
            // Outline fades from the accent towards the theme's second accent.
            Render2D.outlineGradientH(g, x, y, pillW, h, h / 2f, 0.75f,
                    ColorUtil.withAlpha(accent, 210),
                    ColorUtil.withAlpha(ColorUtil.lerp(accent, Theme.ACCENT_2, 0.5f), 120));

            // 6 pixels of left padding, half of the 12 added to the width.
            float cursor = x + 6;
            float textY = y + 3;
            if (showName) {
                Render2D.text(g, font, tag.name(), cursor, textY, Theme.TEXT);
                cursor += nameW + gap;
            }
            if (showHearts) {
                Render2D.icon(g, HEART, cursor, y + 3, 7, HEART_COLOR);
                // Yellow text signals that the number includes absorption.
                Render2D.text(g, font, heartText, cursor + 9, textY,
                        tag.absorption() > 0 ? 0xFFFFD84A : 0xFFFFB3C0);

                // Clamped to [0, 1]; a maxHealth of 0 yields an empty bar rather than a division
                // by zero.
                float fraction = tag.maxHealth() > 0 ? Math.max(0, Math.min(1, tag.health() / tag.maxHealth())) : 0;
                float barX = x + 4;
                float barW = pillW - 8;
                // Sits 2 pixels below the pill, inside the extra height pillH reserved.
                float barY = y + h + 2;
                Render2D.rect(g, barX, barY, barW, barH, 1, ColorUtil.withAlpha(0x000000, 170));
                // Two-stage ramp: fraction 0.75 is halfway from yellow to green, and 0.25 is
                // halfway from red to yellow.
                int healthColor = fraction > 0.5f ? ColorUtil.lerp(0xFFFFD23C, 0xFF3CE67A, (fraction - 0.5f) * 2)
                        : ColorUtil.lerp(0xFFFF3B3B, 0xFFFFD23C, fraction * 2);
                if (fraction > 0) {
                    Render2D.shadow(g, barX, barY, barW * fraction, barH, 1, 3, ColorUtil.withAlpha(healthColor, 110));
                    Render2D.rect(g, barX, barY, barW * fraction, barH, 1, healthColor);
                }
                // Absorption is laid over the health fill from the left edge, capped at full
                // width. Example: 4 absorption against 20 max health covers 20% of the bar.
                if (tag.absorption() > 0 && tag.maxHealth() > 0) {
                    float extra = Math.min(1, tag.absorption() / tag.maxHealth());
                    Render2D.rect(g, barX, barY, barW * extra, barH, 1, ColorUtil.withAlpha(0xFFD84A, 200));
                }
                // Advances past icon and number so the distance text follows them.
                cursor += heartW;
            }
            if (showDistance) {
                Render2D.text(g, font, distanceText, cursor + distanceGap, textY, Theme.TEXT_DIM);
            }
        }
    }

    /**
     * Example: 17.4 rounds to 17 points, which is 8.5 hearts, shown as "8.5"; 20 becomes "10" with
     * no decimal.
     */
    private static String formatHearts(float health) {
        // Health points to hearts, rounded to the nearest half heart.
        float hearts = Math.round(health) / 2f;
        // Locale.ROOT keeps the decimal separator a period whatever the system locale.
        return hearts == Math.floor(hearts) ? String.valueOf((int) hearts) : String.format(Locale.ROOT, "%.1f", hearts);
    }

    /**
     * Immutable per-frame snapshot passed from extraction to the HUD pass; distance is from the
     * camera, in blocks.
     */
    private record Tag(String name, float health, float maxHealth, float absorption, float screenX, float screenY, float distance) {}
}
