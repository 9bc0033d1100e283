// Stand-in for Minecraft's level: blocks in chunks of 16x16 columns of sections (y -64 to 319),
// the entities in it, the game time, and rays cast through its block shapes.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements BlockGetter, LevelHeightAccessor {
    private static final ResourceKey<Level> DIMENSION = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private long gameTime;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final EnvironmentAttributeSystem environmentAttributes = new EnvironmentAttributeSystem();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        // Anchors work (set the spawn) only in the Nether.
        if (NETHER.equals(dimension)) environmentAttributes.set(EnvironmentAttributes.RESPAWN_ANCHOR_WORKS, true);
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public EnvironmentAttributeSystem environmentAttributes() { return environmentAttributes; }
    /**
     * A fixed vanilla set here, while Minecraft's level takes its enabled features from the
     * world's data.
     */
    public FeatureFlagSet enabledFeatures() { return FeatureFlagSet.VANILLA; }
    public long getGameTime() { return gameTime; }

    /** Stand-in: one game tick passed. */
    public void tickTime() { gameTime++; }

    /**
     * The same -64 to 319 range holds for every dimension here, while Minecraft's Nether and End
     * run from 0 to 255.
     */
    public int getMinY() { return -64; }
    public int getHeight() { return 384; }
    public int getMaxY() { return getMinY() + getHeight() - 1; }
    public int getSectionsCount() { return getHeight() >> 4; }
    public int getSectionIndex(int y) { return (y >> 4) - (getMinY() >> 4); }
    @Override
    public int getSectionYFromSectionIndex(int index) { return index + (getMinY() >> 4); }

    /** Null when the chunk isn't loaded. */
    public LevelChunk getChunk(int x, int z) { return chunks.get(ChunkPos.pack(x, z)); }

    /** Stand-in: an empty chunk is loaded (or the loaded one returned). */
    public LevelChunk loadChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.pack(x, z), key -> new LevelChunk(this, new ChunkPos(x, z)));
    }


    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.VOID_AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /** Sets a block in a loaded chunk, keeps its block entity in step, and tells listeners. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) return false;
        BlockPos at = pos.immutable();
        BlockState old = chunk.setBlockState(at, state);
        if (old == null || old.equals(state)) return false;
        if (state.getBlock() != old.getBlock()) chunk.getBlockEntities().remove(at);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            if (state.getBlock() != old.getBlock()) chunk.getBlockEntities().put(at, entityBlock.newBlockEntity(at, state));
            else chunk.getBlockEntity(at).setBlockState(state);
        }
        // Only this hook runs, and the flags are passed along unread, while Minecraft's setBlock
        // also updates neighbours, shapes and light as the flags ask.
        sendBlockUpdated(at, old, state, flags);
        return true;
    }


    /**
     * Empty here, while Minecraft's server level passes the change on to players watching the
     * chunk.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** One past the highest non-air block of the column, or the bottom of the world. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The type is ignored: any non-air block counts, found by scanning down from the top,
        // while Minecraft reads a stored heightmap per type, some of which skip passable blocks.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (!getBlockState(pos.set(x, y, z)).isAir()) return y + 1;
        }
        return getMinY();
    }

    public void addEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = entities.remove(id);
        if (entity != null) entity.setRemoved(reason);
    }

    public Entity getEntity(int id) { return entities.get(id); }

    public Iterable<Entity> entitiesForRendering() { return List.copyOf(entities.values()); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && entity.getBoundingBox().intersects(box) && predicate.test(entity)) found.add(entity);
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities(null, box, type::isInstance)) {
            if (predicate.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    /** The first block whose shape the ray meets, stepping block by block from its start. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 delta = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.z);
        double tX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        while (true) {
            BlockHitResult hit = clipBlock(context, new BlockPos(x, y, z), from, to);
            if (hit != null) return hit;
            double next = Math.min(tX, Math.min(tY, tZ));
            if (next > 1.0) break;
            if (tX == next) {
                x += stepX;
                tX += tDeltaX;
            } else if (tY == next) {
                y += stepY;
                tY += tDeltaY;
            } else {
                z += stepZ;
                tZ += tDeltaZ;
            }
        }
        return BlockHitResult.miss(to, Direction.getApproximateNearest(delta.x, delta.y, delta.z).getOpposite(),
                BlockPos.containing(to));
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        // OUTLINE and VISUAL both use the outline shape here, while Minecraft uses the visual
        // shape for VISUAL.
        VoxelShape shape = context.block() == ClipContext.Block.COLLIDER ? state.getCollisionShape(this, pos) : state.getShape(this, pos);
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AABB box : shape.toAabbs()) {
            AABB moved = box.move(pos);
            var at = moved.clip(from, to);
            if (at.isEmpty()) continue;
            double distance = at.get().distanceToSqr(from);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new BlockHitResult(at.get(), face(moved, at.get(), to.subtract(from)), pos, moved.contains(from));
            }
        }
        return best;
    }

    /** The face of the box a ray along delta entered through at the point. */
    private static Direction face(AABB box, Vec3 at, Vec3 delta) {
        double[] gaps = {Math.abs(at.x - box.minX), Math.abs(at.x - box.maxX), Math.abs(at.y - box.minY),
                Math.abs(at.y - box.maxY), Math.abs(at.z - box.minZ), Math.abs(at.z - box.maxZ)};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        int best = -1;
        for (int i = 0; i < 6; i++) {
            double along = i < 2 ? delta.x : i < 4 ? delta.y : delta.z;
            boolean entering = (i % 2 == 0) ? along > 0 : along < 0;
            if (entering && (best < 0 || gaps[i] < gaps[best])) best = i;
        }
        return best < 0 ? Direction.getApproximateNearest(-delta.x, -delta.y, -delta.z) : faces[best];
    }
}
