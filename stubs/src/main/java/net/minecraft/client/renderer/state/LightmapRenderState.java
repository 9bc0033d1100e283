// Stand-in for Minecraft's lightmap render state: what the lightmap is built from this frame.
package net.minecraft.client.renderer.state;

import org.joml.Vector3f;

public class LightmapRenderState {
    public boolean needsUpdate;
    public float nightVisionEffectIntensity;
    public Vector3f nightVisionColor = new Vector3f();
    public Vector3f ambientColor = new Vector3f();
    public float brightness;
    public float darknessEffectScale;
    public float bossOverlayWorldDarkening;
}
