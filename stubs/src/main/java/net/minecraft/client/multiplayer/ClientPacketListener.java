// Stand-in for Minecraft's connection to the server the client plays on.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
