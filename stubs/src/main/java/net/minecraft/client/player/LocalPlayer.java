// Stand-in for Minecraft's local player: the mouse turns it, as the game does (0.15 degrees a
// unit, pitch held within +-90); its game mode is the game mode handler's. Each tick it reads its
// movement input and walks by it (4.317 blocks a second, 1.3 times that sprinting forward), jumps
// off the ground, falls and stops at the blocks' collision boxes.
package net.minecraft.client.player;

import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    private static final double WALK = 0.21585;

    public ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    protected GameType gameMode() {
        Minecraft mc = Minecraft.getInstance();
        return mc.gameMode == null ? GameType.SURVIVAL : mc.gameMode.getPlayerMode();
    }

    public void turn(double yaw, double pitch) {
        float dx = (float) pitch * 0.15F;
        float dy = (float) yaw * 0.15F;
        setXRot(Math.max(-90.0F, Math.min(90.0F, getXRot() + dx)));
        setYRot(getYRot() + dy);
        xRotO = Math.max(-90.0F, Math.min(90.0F, xRotO + dx));
        yRotO += dy;
    }

    /** Only riding a boat keeps the hands busy; the stand-in has none. */
    public boolean isHandsBusy() { return false; }

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.hud.getChat().addClientSystemMessage(message);
    }

    @Override
    public void tick() {
        super.tick();
        aiStep();
    }

    private void aiStep() {
        input.tick();
        Vec2 move = input.getMoveVector();
        // Sprinting needs only the key and forward input here, while Minecraft also requires
        // enough food and no sneaking or item use.
        setSprinting(input.keyPresses.sprint() && move.y > 0);
        double speed = WALK * (isSprinting() ? 1.3 : 1.0);
        // x is left and y forward; at yaw 0 forward is +z and left is +x.
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        double sin = Mth.sin(yaw), cos = Mth.cos(yaw);
        // Horizontal speed is set outright each tick here, with no acceleration, friction,
        // sneaking, flying or swimming, unlike Minecraft's player movement.
        double dx = (move.x * cos - move.y * sin) * speed, dz = (move.x * sin + move.y * cos) * speed;
        double dy = input.keyPresses.jump() && onGround() ? 0.42 : getDeltaMovement().y;
        Vec3 wanted = new Vec3(dx, dy, dz);
        Vec3 moved = collideBoundingBox(this, wanted, getBoundingBox(), level(), List.of());
        setPos(position().add(moved));
        setOnGround(wanted.y < 0 && moved.y != wanted.y);
        // Gravity and drag for the next tick; landing or a ceiling stops the fall or rise.
        setDeltaMovement(new Vec3(dx, ((moved.y != wanted.y ? 0 : dy) - 0.08) * 0.98, dz));
    }
}
