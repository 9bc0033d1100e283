// Stand-in for Minecraft's client: the game loop of ticks and frames, the window and input
// handlers, the world and the local player, and what the attack, use and pick keys do.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Optional;
import java.util.Queue;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static Minecraft instance;

    private final Window window;
    private final User user;
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final DeltaTracker deltaTracker = new DeltaTracker();
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public final GameRenderer gameRenderer;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public boolean smartCull = true;
    private int rightClickDelay;
    protected int missTime;
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;
    private Entity cameraEntity;

    public Minecraft(Window window, User user) {
        instance = this;
        this.window = window;
        this.user = user;
        this.gui = new Gui(this);
        this.mouseHandler = new MouseHandler(this);
        this.keyboardHandler = new KeyboardHandler(this);
        this.gameRenderer = new GameRenderer(this, new RenderTarget(window.getWidth(), window.getHeight()));
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }
    public User getUser() { return user; }
    public TextureManager getTextureManager() { return textureManager; }
    public ClientPacketListener getConnection() { return connection; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    public boolean hasSingleplayerServer() { return singleplayerServer != null; }

    /** Stand-in: the single-player world's server starts; it ticks at the start of each client tick. */
    public void startSingleplayerServer(IntegratedServer server) { singleplayerServer = server; }

    /** The stand-in's game never pauses. */
    public boolean isPaused() { return false; }

    /** The stand-in's window never has the focus. */
    public boolean isWindowActive() { return false; }

    public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }

    public void setCameraEntity(Entity entity) { cameraEntity = entity; }

    /** Runs the task on the game thread at the start of the next tick. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Stand-in: joins a world as the given player over the given connection. */
    public void setLevel(ClientLevel level, LocalPlayer player, ClientPacketListener connection) {
        this.level = level;
        this.player = player;
        this.connection = connection;
        this.gameMode = new MultiPlayerGameMode(this);
        player.input = new KeyboardInput(options);
        level.addEntity(player);
    }

    /** One client tick (after the single-player server's): start events, queued tasks, the crosshair
     *  pick and key binds, the world and its entities, end events. */
    public void tick() {
        if (singleplayerServer != null) singleplayerServer.tickServer();
        ClientTickEvents.START_CLIENT_TICK.fire(l -> l.onStartTick(this));
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) break;
            task.run();
        }
        if (rightClickDelay > 0) rightClickDelay--;
        if (gui.screen() != null) gui.screen().tick();
        if (level != null) {
            pick(1.0F);
            if (missTime > 0) missTime--;
            if (gui.screen() == null && player != null) handleKeybinds();
            // Minecraft also ticks the HUD, renderer, particles, sounds and music each tick; none
            // of that happens here.
            level.tickTime();
            level.tickEntities();
        }
        ClientTickEvents.END_CLIENT_TICK.fire(l -> l.onEndTick(this));
    }

    /** One frame: the mouse's movement, then the renderer. The clock moves on by the frame's time. */
    public void frame(long nanos, float partialTick) {
        Util.advance(nanos);
        deltaTracker.setPartialTick(partialTick);
        mouseHandler.handleAccumulatedMovement();
        gameRenderer.render(deltaTracker);
    }

    /** Casts the crosshair ray: the nearest entity within entity reach, else a block within block reach, else a miss. */
    private void pick(float partialTick) {
        Entity camera = getCameraEntity();
        if (camera == null || level == null || player == null) return;
        double blockRange = player.blockInteractionRange(), entityRange = player.entityInteractionRange();
        double range = Math.max(blockRange, entityRange);
        Vec3 eye = camera.getEyePosition(partialTick), view = camera.getViewVector(partialTick);
        Vec3 end = eye.add(view.scale(range));
        BlockHitResult block = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, camera));
        double blockDistance = block.getType() == HitResult.Type.MISS ? range * range : block.getLocation().distanceToSqr(eye);
        Entity entity = null;
        Vec3 entityAt = null;
        double best = Math.min(entityRange * entityRange, blockDistance);
        AABB sweep = camera.getBoundingBox().expandTowards(view.x * range, view.y * range, view.z * range).inflate(1);
        for (Entity candidate : level.getEntities(camera, sweep, e -> !e.isSpectator() && e.isPickable())) {
            AABB box = candidate.getBoundingBox().inflate(candidate.getPickRadius());
            Optional<Vec3> at = box.contains(eye) ? Optional.of(eye) : box.clip(eye, end);
            if (at.isPresent() && at.get().distanceToSqr(eye) < best) {
                best = at.get().distanceToSqr(eye);
                entity = candidate;
                entityAt = at.get();
            }
        }
        if (entity != null) hitResult = new EntityHitResult(entity, entityAt);
        else if (block.getType() == HitResult.Type.BLOCK && blockDistance <= blockRange * blockRange) hitResult = block;
        else hitResult = BlockHitResult.miss(end, Direction.getApproximateNearest(-view.x, -view.y, -view.z), BlockPos.containing(end));
    }

    /**
     * Only attack, use and pick are handled here; Minecraft's handler also covers the hotbar
     * number keys, inventory, chat, drop, swap hands and perspective keys.
     */
    private void handleKeybinds() {
        boolean attacked = false;
        while (options.keyAttack.consumeClick()) attacked |= startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        while (options.keyPickItem.consumeClick()) pickBlockOrEntity();
        if (options.keyUse.isDown() && rightClickDelay == 0) startUseItem();
        continueAttack(gui.screen() == null && !attacked && options.keyAttack.isDown());
    }

    /** An attack click: hits the entity aimed at or starts breaking the block; a miss waits 10 ticks. True when a block broke. */
    private boolean startAttack() {
        if (missTime > 0 || hitResult == null) return false;
        boolean broke = false;
        if (hitResult instanceof EntityHitResult hit) {
            gameMode.attack(player, hit.getEntity());
        } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            // This stub calls continueDestroyBlock, where Minecraft calls startDestroyBlock for
            // the first hit on a block.
            gameMode.continueDestroyBlock(hit.getBlockPos(), hit.getDirection());
            broke = level.getBlockState(hit.getBlockPos()).isAir();
        } else {
            // Set in every game mode here; Minecraft skips the miss delay where the game mode has
            // none, such as creative.
            missTime = 10;
            player.resetAttackStrengthTicker();
        }
        player.swing(InteractionHand.MAIN_HAND);
        return broke;
    }

    /** Holding attack keeps breaking the block aimed at; letting go stops. */
    private void continueAttack(boolean down) {
        if (!down) missTime = 0;
        if (missTime > 0) return;
        if (down && hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            if (gameMode.continueDestroyBlock(hit.getBlockPos(), hit.getDirection())) player.swing(InteractionHand.MAIN_HAND);
        } else {
            gameMode.stopDestroyBlock();
        }
    }

    /** A use click: each hand in turn uses its item on the block aimed at, or else on its own. */
    private void startUseItem() {
        rightClickDelay = 4;
        // An aimed-at entity is not interacted with here; Minecraft tries the entity interaction
        // before using the item.
        for (InteractionHand hand : InteractionHand.values()) {
            if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                    && gameMode.useItemOn(player, hand, hit) instanceof InteractionResult.Success success) {
                if (success.swingSource() == InteractionResult.SwingSource.CLIENT) player.swing(hand);
                return;
            }
            if (!player.getItemInHand(hand).isEmpty() && gameMode.useItem(player, hand) instanceof InteractionResult.Success success) {
                if (success.swingSource() == InteractionResult.SwingSource.CLIENT) player.swing(hand);
                return;
            }
        }
    }

    /** The pick key selects the hotbar slot holding the aimed-at block. */
    private void pickBlockOrEntity() {
        // Entities and misses do nothing here; Minecraft also picks entities and has the server
        // search the whole inventory, not only the hotbar.
        if (!(hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        ItemStack wanted = new ItemStack(level.getBlockState(hit.getBlockPos()).getBlock().asItem());
        Inventory inventory = player.getInventory();
        for (int i = 0; i < Inventory.getSelectionSize() && !wanted.isEmpty(); i++) {
            if (inventory.getItem(i).is(wanted.getItem())) {
                inventory.setSelectedSlot(i);
                return;
            }
        }
    }

    /** Stand-in: the game closes. */
    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.fire(l -> l.onClientStopping(this));
    }
}
