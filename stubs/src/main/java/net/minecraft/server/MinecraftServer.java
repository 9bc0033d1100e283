// Stand-in for Minecraft's server: its levels by dimension, ticked in step with the client.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    protected MinecraftServer(ServerLevel... levels) {
        for (ServerLevel level : levels) this.levels.put(level.dimension(), level);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    /** One server tick: the levels, then the end-of-tick listeners. */
    public void tickServer() {
        for (ServerLevel level : levels.values()) level.tick();
        // Only the end-of-tick event fires here; Fabric on Minecraft also fires START_SERVER_TICK
        // before the levels tick.
        ServerTickEvents.END_SERVER_TICK.fire(l -> l.onEndTick(this));
    }
}
