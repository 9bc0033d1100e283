package dev.belnovan.v6.module.impl.combat;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

final class Clicks {

    record Target(BlockPos pos, @Nullable Direction face, @Nullable BlockPos orSpot, Vec3 point) {}

    private static final List<Direction> SUPPORTS = List.of(
        Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST, Direction.UP);
    // whether each block class handles clicks, looked up once
    private static final Map<Class<?>, Boolean> REACTS = new ConcurrentHashMap<>();

    private Clicks() {}

    // true: the crosshair is on the target's block and face, or on the
    // replaceable spot itself
    static boolean on(Minecraft mc, Target target) {
        if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            if (hit.getBlockPos().equals(target.pos()) && (target.face() == null || hit.getDirection() == target.face())) {
                return true;
            }
            return target.orSpot() != null && hit.getBlockPos().equals(target.orSpot()) && mc.level.getBlockState(target.orSpot()).canBeReplaced();
        }
        return false;
    }

    // true: the point is in reach, a ray from the eye lands on the given block
    // and face (or on orSpot), and no entity is in the way
    static boolean sees(ClientLevel level, LocalPlayer player, Vec3 point, BlockPos pos, @Nullable Direction face, @Nullable BlockPos orSpot) {
        var eye = player.getEyePosition();
        if (eye.distanceTo(point) > player.blockInteractionRange()) return false;

        // overshoot slightly so the ray actually reaches the face at the point
        var end = eye.add(point.subtract(eye).scale(1.02));
        var hit = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK) return false;
        return (hit.getBlockPos().equals(pos) && (face == null || hit.getDirection() == face) || hit.getBlockPos().equals(orSpot)) && noOneInTheWay(level, player, eye, point, null);
    }

    // true: no pickable entity (other than except) has its hitbox between eye and point
    static boolean noOneInTheWay(ClientLevel level, LocalPlayer player, Vec3 eye, Vec3 point, @Nullable Entity except) {
        var box = new AABB(eye, point).inflate(1.0);
        for (var entity : level.getEntities(player, box, EntitySelector.CAN_BE_PICKED)) {
            if (entity == except || entity.isRemoved()) continue;
            var hitbox = entity.getBoundingBox().inflate(entity.getPickRadius());
            if (hitbox.contains(eye) || hitbox.clip(eye, point).isPresent()) return false;
        }
        return true;
    }

    // effect: finds a visible face of a solid, non-interactive neighbor to place
    // into spot against, skipping the block at not
    // null: no such face
    static @Nullable Target placeAgainst(ClientLevel level, LocalPlayer player, BlockPos spot, @Nullable BlockPos not) {
        for (var side : SUPPORTS) {
            var against = spot.relative(side);
            var state = level.getBlockState(against);
            if (against.equals(not) || state.canBeReplaced() || reactsToClicks(state)) continue;
            var face = side.getOpposite();
            var point = Vec3.atCenterOf(against).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
            if (sees(level, player, point, against, face, spot)) return new Target(against, face, spot, point);
        }
        return null;
    }

    // true: the block has a block entity or overrides a click handler, so a
    // right click on it may do something other than place
    static boolean reactsToClicks(BlockState state) {
        return state.hasBlockEntity() || REACTS.computeIfAbsent(state.getBlock().getClass(), Clicks::handlesClicks);
    }

    private static boolean handlesClicks(Class<?> type) {
        for (Class<?> c = type; c != null && c != Block.class && c != BlockBehaviour.class; c = c.getSuperclass()) {
            for (var method : c.getDeclaredMethods()) {
                if (method.getName().equals("useItemOn") || method.getName().equals("useWithoutItem")) return true;
            }
        }
        return false;
    }

    // effect: uses the main hand item on the block under the crosshair,
    // swinging when the result asks for a client swing
    static void rightClick(Minecraft mc, LocalPlayer player)  {
        if (!(mc.hitResult instanceof BlockHitResult hit)) return;
        InteractionResult result = mc.gameMode.useItemOn(player, InteractionHand.MAIN_HAND, hit);
        if (result instanceof InteractionResult.Success success && success.swingSource() == InteractionResult.SwingSource.CLIENT) {
            player.swing(InteractionHand.MAIN_HAND);
        }
    }
}
