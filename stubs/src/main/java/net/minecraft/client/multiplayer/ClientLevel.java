// Stand-in for Minecraft's client level: the world the local player is in, with its players and its
// scoreboard.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final Scoreboard scoreboard = new Scoreboard();
    public int blockUpdates;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public ClientChunkCache getChunkSource() { return chunkSource; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entitiesForRendering()) if (entity instanceof AbstractClientPlayer p) players.add(p);
        return players;
    }

    /** Ticks every entity in the level, the local player included. */
    public void tickEntities() {
        // Passengers are ticked here too, while Minecraft leaves them to their vehicle.
        for (Entity entity : entitiesForRendering()) if (!entity.isRemoved()) entity.tick();
    }

    /** The cracks and particles of a block being hit; nothing is drawn in the stand-in. */
    public void addBreakingBlockEffect(BlockPos pos, Direction face) {}

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Only counted here, while Minecraft's client level passes the change to its level
        // renderer to redraw.
        blockUpdates++;
    }
}
