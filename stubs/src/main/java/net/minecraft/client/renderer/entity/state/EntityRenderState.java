// Stand-in for Minecraft's entity render state: what a frame draws of one entity.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;

public class EntityRenderState {
    public Component nameTag;
    public Component scoreText;
}
