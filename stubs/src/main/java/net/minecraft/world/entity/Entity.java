// Stand-in for Minecraft's entity: position, rotation, size, motion and life.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    private static int nextId = 1;

    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private final float width;
    private final float height;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    public double xo, yo, zo;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private boolean onGround;
    private boolean sprinting;
    public boolean blocksBuilding;
    private RemovalReason removalReason;
    public int tickCount;

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public void setLevel(Level level) { this.level = level; }
    /**
     * The class's simple name here; Minecraft gives the entity type's name.
     */
    public Component getName() { return Component.literal(getClass().getSimpleName()); }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public int getBlockX() { return Mth.floor(position.x); }
    public int getBlockY() { return Mth.floor(position.y); }
    public int getBlockZ() { return Mth.floor(position.z); }
    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /** Moves to a place and rotation with no interpolation from the last tick. */
    public void snapTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        setOldPosAndRot();
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    /** Where the server last moved the entity to; the stand-in's entities move at once, so none. */
    public InterpolationHandler getInterpolation() { return null; }

    public float getBbWidth() { return width; }
    public float getBbHeight() { return height; }
    public float getPickRadius() { return 0.0F; }

    public AABB getBoundingBox() {
        double r = width / 2.0;
        return new AABB(getX() - r, getY(), getZ() - r, getX() + r, getY() + height, getZ() + r);
    }

    public float getEyeHeight() { return height * 0.85F; }
    public double getEyeY() { return getY() + getEyeHeight(); }
    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }
    public Vec3 getEyePosition(float partialTick) { return getPosition(partialTick).add(0, getEyeHeight(), 0); }

    /** The look direction from the rotation at the partial tick. */
    public Vec3 getViewVector(float partialTick) {
        float pitch = Mth.lerp(partialTick, xRotO, xRot) * Mth.DEG_TO_RAD;
        float yaw = -Mth.lerp(partialTick, yRotO, yRot) * Mth.DEG_TO_RAD;
        float cosPitch = Mth.cos(pitch);
        return new Vec3(Mth.sin(yaw) * cosPitch, -Mth.sin(pitch), Mth.cos(yaw) * cosPitch);
    }


    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    /**
     * Only the block at the feet is checked here; Minecraft reports whether fluid touched the
     * bounding box when last updated in the tick.
     */
    public boolean isInWater() { return level != null && level.getBlockState(blockPosition()).getFluidState().is(FluidTags.WATER); }
    public boolean isPassenger() { return false; }
    public boolean isSpectator() { return false; }
    /**
     * True for every entity here; Minecraft's Entity returns false and subclasses such as living
     * entities opt in.
     */
    public boolean isPickable() { return true; }
    public boolean isAlive() { return removalReason == null; }
    public boolean isRemoved() { return removalReason != null; }
    public void setRemoved(RemovalReason reason) { removalReason = reason; }

    /** Where last tick's position began, for interpolation. */
    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    /**
     * How far a box gets of a movement before the blocks' collision boxes stop it, axis by axis:
     * y, then x, then z.
     */
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> shapes) {
        // The entity and the shapes list are ignored here, and x always goes before z; Minecraft
        // also collides with the given shapes and the world border, and moves along the larger of
        // x and z first.
        AABB swept = box.expandTowards(movement.x, movement.y, movement.z);
        List<AABB> solid = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(swept.minX - 1, swept.minY - 1, swept.minZ - 1),
                BlockPos.containing(swept.maxX + 1, swept.maxY + 1, swept.maxZ + 1))) {
            for (AABB part : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs()) solid.add(part.move(pos));
        }
        double y = collide(Direction.Axis.Y, box, movement.y, solid);
        box = box.move(0, y, 0);
        double x = collide(Direction.Axis.X, box, movement.x, solid);
        box = box.move(x, 0, 0);
        return new Vec3(x, y, collide(Direction.Axis.Z, box, movement.z, solid));
    }

    private static double collide(Direction.Axis axis, AABB box, double move, List<AABB> solid) {
        for (AABB b : solid) {
            // Only boxes overlapping on the other two axes can stop a move along this one.
            boolean overlapX = axis == Direction.Axis.X || box.maxX > b.minX + 1.0E-7 && box.minX < b.maxX - 1.0E-7;
            boolean overlapY = axis == Direction.Axis.Y || box.maxY > b.minY + 1.0E-7 && box.minY < b.maxY - 1.0E-7;
            boolean overlapZ = axis == Direction.Axis.Z || box.maxZ > b.minZ + 1.0E-7 && box.minZ < b.maxZ - 1.0E-7;
            if (!overlapX || !overlapY || !overlapZ) continue;
            double min = axis.choose(box.minX, box.minY, box.minZ), max = axis.choose(box.maxX, box.maxY, box.maxZ);
            double bMin = axis.choose(b.minX, b.minY, b.minZ), bMax = axis.choose(b.maxX, b.maxY, b.maxZ);
            if (move > 0 && max <= bMin + 1.0E-7) move = Math.min(move, bMin - max);
            else if (move < 0 && min >= bMax - 1.0E-7) move = Math.max(move, bMax - min);
        }
        return move;
    }

    public void tick() {
        setOldPosAndRot();
        tickCount++;
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION }
}
