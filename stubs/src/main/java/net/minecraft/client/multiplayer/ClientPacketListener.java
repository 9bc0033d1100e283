// Stand-in for Minecraft's connection to the server the client plays on: the server's player list.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;

public class ClientPacketListener {
    private final List<PlayerInfo> players = new ArrayList<>();

    public Collection<PlayerInfo> getOnlinePlayers() { return players; }

    /** Stand-in: the server lists a player who joined. */
    public void addPlayer(GameProfile profile) { players.add(new PlayerInfo(profile)); }
}
