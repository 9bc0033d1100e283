// Stand-in for Minecraft's integrated server: the server of a single-player world.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(ServerLevel... levels) {
        super(levels);
    }
}
