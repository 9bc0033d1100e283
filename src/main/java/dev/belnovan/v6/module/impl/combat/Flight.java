package dev.belnovan.v6.module.impl.combat;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Predicts where an entity's feet will be over the next {@code TICKS} ticks, moving against
 * blocks only, plus helpers for explosion exposure and knockback.
 */
final class Flight {
    static final int TICKS = 40;

    /**
     * Index i holds the state after i ticks and index 0 is the start, hence TICKS + 1 entries.
     */
    private final Vec3[] feet = new Vec3[TICKS + 1];
    private final boolean[] ground = new boolean[TICKS + 1];
    private final double halfWidth;
    private final double height;

    Flight(Level level, Entity entity, Vec3 start, Vec3 velocity, boolean onGround) {
        halfWidth = entity.getBbWidth() / 2.0;
        height = entity.getBbHeight();

        Vec3 pos = start;
        Vec3 v = velocity;
        boolean grounded = onGround;

        feet[0] = pos;
        ground[0] = grounded;
        for (int i = 1; i <= TICKS; i++) {
            AABB box = box(pos);
            // Near-zero velocity skips the collision query, and the entity stays put.
            Vec3 moved = v.lengthSqr() < 1.0E-12 ? Vec3.ZERO : Entity.collideBoundingBox(entity, v, box, level, List.of());

            // Landed when a fall got stopped, or stays grounded while not moving vertically.
            grounded = v.y < 0.0 && moved.y != v.y || (grounded && Math.abs(v.y) < 1.0E-9);

            pos = pos.add(moved);

            // Reads the block just under the feet. On the ground a friction of 0.6 gives a slip of
            // 0.546; in the air it is 0.91.
            double slip = grounded ? level.getBlockState(BlockPos.containing(pos.x, pos.y - 0.5000001, pos.z)).getBlock().getFriction() * 0.91 : 0.91;
            // An axis stopped by a block loses its velocity on that axis.
            double vx = moved.x != v.x ? 0.0 : v.x;
            double vy = moved.y != v.y ? 0.0 : v.y;
            double vz = moved.z != v.z ? 0.0 : v.z;
            // Friction, gravity and air drag.
            v = new Vec3(vx * slip, (vy - 0.08) * 0.98, vz * slip);

            // Falling from rest, vy goes 0, -0.0784, -0.155 over the first ticks.
            feet[i] = pos;
            ground[i] = grounded;
        }
    }

    /** The feet position s ticks in, linearly interpolated between ticks. */
    Vec3 feet(double s) {
        if (s <= 0) return feet[0];
        if (s >= TICKS) return feet[TICKS];
        // For s = 2.5 this is halfway between feet[2] and feet[3]. Because s < TICKS, a + 1 stays
        // in range.
        int a = Mth.floor(s);
        return feet[a].lerp(feet[a + 1], s - a);
    }

    AABB box(double s) {
        return box(feet(s));
    }

    /** The box covering the whole flight from s0 to s1. */
    AABB swept(double s0, double s1) {
        AABB out = box(s0);
        // Whole ticks between the ends are included, so a path that curves in between stays
        // covered.
        for (double s = Math.ceil(s0); s < s1; s++) out = out.minmax(box(s));
        return out.minmax(box(s1));
    }

    boolean onGround(double s) {
        // Clamped so an out-of-range s reads the first or last tick.
        return ground[Mth.clamp(Mth.floor(s), 0, TICKS)];
    }

    /**
     * The first tick back on the ground after being airborne; {@code TICKS} if it never lands,
     * 0 if it never leaves the ground.
     */
    int landing() {
        boolean flew = false;
        for (int i = 0; i <= TICKS; i++) {
            if (!ground[i]) flew = true;
            else if (flew) return i;
        }
        return flew ? TICKS : 0;
    }

    private AABB box(Vec3 at) {
        return new AABB(at.x - halfWidth, at.y, at.z - halfWidth, at.x + halfWidth, at.y + height, at.z + halfWidth);
    }

    /**
     * Explosion impact on the box: distance falloff within 12 blocks times how much of the box
     * is exposed to the center.
     */
    static double impact(Level level, Entity entity, Vec3 center, AABB box, @Nullable BlockPos solid) {
        Vec3 feet = new Vec3((box.minX + box.maxX) / 2.0, box.minY, (box.minZ + box.maxZ) / 2.0);
        // Distance as a fraction of 12 blocks. At 6 blocks with full exposure the impact is 0.5.
        double dist = feet.distanceTo(center) / 12.0;
        if (dist > 1) return 0.0;
        return (1.0 - dist) * seen(level, entity, center, box, solid);
    }

    /**
     * The fraction of sample points on the box with a clear line to the center. Rays through
     * {@code solid}, when given, count as blocked as well.
     */
    private static double seen(Level level, Entity entity, Vec3 center, AABB bb, @Nullable BlockPos solid) {
        // Samples about every half block. A 0.6 wide box gives a step of 1/2.2 ≈ 0.4545, so 3
        // samples at 0, 0.45 and 0.91.
        double xs = 1.0 / ((bb.maxX - bb.minX) * 2 + 1);
        double ys = 1.0 / ((bb.maxY - bb.minY) * 2 + 1);
        double zs = 1.0 / ((bb.maxZ - bb.minZ) * 2 + 1);

        // Shifts the grid to centre it. For a 0.4545 step, (1 - 2 × 0.4545) / 2 ≈ 0.045.
        double xOffset = (1.0 - Math.floor(1.0 / xs) * xs) / 2.0;
        double zOffset = (1.0 - Math.floor(1.0 / zs) * zs) / 2.0;

        // Shrunk slightly so rays that only graze the block's faces are not counted as blocked.
        AABB block = solid == null ? null : new AABB(solid).deflate(1E-7);

        int hits = 0;
        int count = 0;
        for (double xx = 0; xx <= 1; xx += xs)
            for (double yy = 0; yy <= 1; yy += ys)
                for (double zz = 0; zz <= 1; zz += zs) {
                    Vec3 from = new Vec3(Mth.lerp(xx, bb.minX, bb.maxX) + xOffset, Mth.lerp(yy, bb.minY, bb.maxY), Mth.lerp(zz, bb.minZ, bb.maxZ) + zOffset);
                    if ((block == null || block.clip(from, center).isEmpty()) && level.clip(new ClipContext(from, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS)
                        hits++;
                    count++;
                }
        // With no samples the exposure is 0 instead of dividing by zero.
        return count == 0 ? 0.0 : (double) hits / count;
    }

    /**
     * The target's velocity after a hit: base knockback away from the attacker, plus extra along
     * the attacker's facing for the knockback level and a sprint hit.
     */
    static Vec3 knockback(Entity attacker, LivingEntity target, Vec3 motion, boolean onGround, int knockbackLevel, boolean sprintHit) {
        double resist = 1.0 - knockbackResistance(target);

        // push subtracts the direction toward the attacker, so the target moves away.
        Vec3 v = push(motion, 0.4 * resist, attacker.getX() - target.getX(), attacker.getZ() - target.getZ(), onGround);
        // Knockback level 1 plus a sprint hit gives an extra of 1.0.
        double extra = knockbackLevel * 0.5 + (sprintHit ? 0.5 : 0.0);
        if (extra > 0.0) {
            float yaw = attacker.getYRot() * Mth.DEG_TO_RAD;
            v = push(v, extra * resist, Mth.sin(yaw), -Mth.cos(yaw), onGround);
        }
        return v;
    }

    private static Vec3 push(Vec3 v, double power, double dx, double dz, boolean onGround) {
        // Full resistance makes the power 0, which leaves the velocity unchanged.
        if (power <= 0.0) return v;
        double len = Math.sqrt(dx * dx + dz * dz);
        // An attacker straight above or below gives no horizontal direction, so there is no push.
        if (len < 1.0E-5) return v;
        double px = dx / len * power;
        double pz = dz / len * power;
        // Existing horizontal motion is halved. On the ground the upward motion is capped at 0.4.
        return new Vec3(v.x / 2.0 - px, onGround ? Math.min(0.4, v.y / 2.0 + power) : v.y, v.z / 2.0 - pz);
    }

    /** Knockback resistance from the target's equipment: ADD_VALUE modifiers summed, clamped to 0..1. */
    static double knockbackResistance(LivingEntity target) {
        // An array, so the lambda can add to it.
        double[] sum = {0.0};
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = target.getItemBySlot(slot);
            if (stack.isEmpty()) continue;
            ItemAttributeModifiers modifiers = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            modifiers.forEach(slot, (attribute, modifier) -> {
                if (attribute.value() == Attributes.KNOCKBACK_RESISTANCE.value() && modifier.operation() == AttributeModifier.Operation.ADD_VALUE) sum[0] += modifier.amount();
            });
        }
        return Mth.clamp(sum[0], 0.0, 1.0);
    }
}
