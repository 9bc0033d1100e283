// Stand-in for Minecraft's entity: position, rotation, eye height and life.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    public double xo, yo, zo;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private boolean removed;

    protected Entity(Level level) {
        this.level = level;
    }

    public int getId() { return id; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    /** Moves to a place and rotation with no interpolation from the last tick. */
    public void snapTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        setYRot(yaw);
        setXRot(pitch);
        yRotO = yaw;
        xRotO = pitch;
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public float getEyeHeight() { return 1.62F; }

    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick + getEyeHeight(),
                zo + (getZ() - zo) * partialTick);
    }

    /** Where last tick's position began, for interpolation. */
    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }

    public void tick() { setOldPosAndRot(); }
}
