// Stand-in for Minecraft's connection to the server the client plays on: the server's player list
// and the packets the mod listens to, handled as the game does.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    public Collection<PlayerInfo> getOnlinePlayers() { return players.values(); }

    public PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }

    /** Stand-in: the server lists a player who joined. */
    public PlayerInfo addPlayer(GameProfile profile) {
        PlayerInfo info = new PlayerInfo(profile);
        players.put(profile.id(), info);
        return info;
    }

    /** An entity event; a totem popping (35) for the local player shows the totem on screen. */
    public void handleEntityEvent(ClientboundEntityEventPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        Entity entity = packet.getEntity(minecraft.level);
        // Every other event is dropped here, while Minecraft hands each to the entity and, for a
        // totem, shows the stack actually held, with particles and sound.
        if (entity == null || packet.getEventId() != 35 || entity != minecraft.player) return;
        minecraft.gameRenderer.displayItemActivation(new ItemStack(Items.TOTEM_OF_UNDYING));
    }

    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        for (int id : packet.getEntityIds().toIntArray()) minecraft.level.removeEntity(id, Entity.RemovalReason.DISCARDED);
    }
}
