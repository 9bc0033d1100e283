// Stand-in for Minecraft's entry in the server's player list: the profile and its latency.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public class PlayerInfo {
    private final GameProfile profile;
    private int latency;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() { return profile; }
    public int getLatency() { return latency; }
    public void setLatency(int latency) { this.latency = latency; }
}
