// Stand-in for Minecraft's entity renderer: fills an entity's render state each frame. Players
// other than the camera's get their name tag.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    /** Stand-in: one kind of state serves every entity. */
    @SuppressWarnings("unchecked")
    public S createRenderState() { return (S) new EntityRenderState(); }

    /**
     * Unlike the game, no distance, sneaking or custom-name check applies here.
     */
    public void extractRenderState(T entity, S state, float partialTick) {
        state.nameTag = entity instanceof Player && entity != Minecraft.getInstance().getCameraEntity() ? entity.getName() : null;
    }
}
