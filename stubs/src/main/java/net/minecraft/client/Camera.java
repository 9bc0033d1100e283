// Stand-in for Minecraft's camera: placed at the camera entity's eyes each frame.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean detached;

    public void setup(Entity entity, boolean detached, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        // Detached stays at the eyes here; Minecraft pulls the camera back.
        alignWithEntity(partialTick);
    }

    private void alignWithEntity(float partialTick) {
        setRotation(entity.yRotO + (entity.getYRot() - entity.yRotO) * partialTick,
                entity.xRotO + (entity.getXRot() - entity.xRotO) * partialTick);
        setPosition(entity.getEyePosition(partialTick));
    }

    protected void setPosition(Vec3 position) { this.position = position; }

    protected void setRotation(float yaw, float pitch) {
        this.yRot = yaw;
        this.xRot = pitch;
    }

    /**
     * Always NONE here; Minecraft reports the fluid around the camera.
     */
    public FogType getFluidInCamera() { return FogType.NONE; }

    public Vec3 position() { return position; }
    public float yRot() { return yRot; }
    public float xRot() { return xRot; }
    public boolean isDetached() { return detached; }
    public Entity entity() { return entity; }
}
