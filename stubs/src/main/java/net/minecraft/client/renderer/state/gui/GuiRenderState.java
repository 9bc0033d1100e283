// Stand-in for Minecraft's GUI render state: the elements of one frame, in strata; a frame may
// blur what lies under one stratum, once.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiRenderState {
    public final List<GuiElementRenderState> elements = new ArrayList<>();
    private final List<Integer> strata = new ArrayList<>();
    private int stratum;
    private int blurredStratum = -1;

    public void addGuiElement(GuiElementRenderState element) {
        elements.add(element);
        strata.add(stratum);
    }

    public void nextStratum() { stratum++; }

    public void blurBeforeThisStratum() {
        if (blurredStratum >= 0) throw new IllegalStateException("Can only blur once per frame");
        blurredStratum = stratum;
    }

    public int stratum() { return stratum; }

    /** The stratum of the element at this place in {@link #elements}. */
    public int stratumOf(int element) { return strata.get(element); }

    /** The stratum the frame blurs under, or -1. */
    public int blurredStratum() { return blurredStratum; }
}
