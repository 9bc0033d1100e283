// Stand-in for Fabric API: HUD layers attached around the vanilla ones; the stand-in Hud draws them
// in that order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> LAYERS = new LinkedHashMap<>();
    private static final List<Identifier> ORDER = new ArrayList<>(VanillaHudElements.ORDER);

    private HudElementRegistry() {}

    public static void attachElementBefore(Identifier anchor, Identifier id, HudElement element) {
        add(ORDER.indexOf(anchor), id, element);
    }

    public static void attachElementAfter(Identifier anchor, Identifier id, HudElement element) {
        add(ORDER.indexOf(anchor) + 1, id, element);
    }

    private static void add(int index, Identifier id, HudElement element) {
        if (LAYERS.containsKey(id) || VanillaHudElements.ORDER.contains(id)) {
            throw new IllegalArgumentException("Layer with identifier " + id + " already exists");
        }
        if (index < 0) throw new IllegalArgumentException("No vanilla layer to attach " + id + " to");
        LAYERS.put(id, element);
        ORDER.add(index, id);
    }

    /** Draws every layer in order; the vanilla ones are the Hud's own. */
    public static void extract(GuiGraphicsExtractor graphics, DeltaTracker delta, Map<Identifier, HudElement> vanilla) {
        for (Identifier id : List.copyOf(ORDER)) {
            HudElement layer = LAYERS.getOrDefault(id, vanilla.get(id));
            if (layer != null) layer.extractRenderState(graphics, delta);
        }
    }

    /** The ids of every layer, in drawing order. */
    public static List<Identifier> order() { return List.copyOf(ORDER); }
}
