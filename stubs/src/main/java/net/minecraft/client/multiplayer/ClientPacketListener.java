// Stand-in for Minecraft's connection to the server the client plays on: the tab list's players
// and the packets the mod listens to, handled as the game does.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ClientPacketListener {
    /** Stand-in: the tab list, by player. */
    public final Map<UUID, PlayerInfo> playerInfos = new HashMap<>();

    public PlayerInfo getPlayerInfo(UUID id) { return playerInfos.get(id); }

    /** An entity event; a totem popping (35) for the local player shows the totem on screen. */
    public void handleEntityEvent(ClientboundEntityEventPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        Entity entity = packet.getEntity(minecraft.level);
        if (entity == null || packet.getEventId() != 35 || entity != minecraft.player) return;
        minecraft.gameRenderer.displayItemActivation(new ItemStack(Items.TOTEM_OF_UNDYING));
    }

    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        for (int id : packet.getEntityIds().toIntArray()) minecraft.level.removeEntity(id, Entity.RemovalReason.DISCARDED);
    }
}
