// Stand-in for Minecraft's other players, as the client sees them.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.GameType;

public class RemotePlayer extends AbstractClientPlayer {
    private GameType gameMode = GameType.SURVIVAL;

    public RemotePlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    protected GameType gameMode() { return gameMode; }

    /**
     * Set directly here, while Minecraft takes a remote player's game mode from its player list
     * entry.
     */
    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }
}
