// Stand-in for Minecraft's position interpolation of an entity moved by the server.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class InterpolationHandler {
    private final Vec3 position;

    public InterpolationHandler(Vec3 position) {
        this.position = position;
    }

    /** Where the entity is heading to. */
    public Vec3 position() { return position; }
}
