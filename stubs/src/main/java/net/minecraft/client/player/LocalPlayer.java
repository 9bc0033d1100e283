// Stand-in for Minecraft's local player: the mouse turns it, as the game does (0.15 degrees a
// unit, pitch held within +-90); its game mode is the game mode handler's.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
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

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.hud.getChat().addClientSystemMessage(message);
    }
}
