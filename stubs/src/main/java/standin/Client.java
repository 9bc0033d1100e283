// Stand-in game start and input: builds the client with its window (1280x720 at GUI scale 2), a
// world with the local player, runs the mods' client entrypoints as the loader does, and then feeds
// ticks, frames, keys and the mouse the way a player would. The example start and the tests use it.
package standin;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

public final class Client {
    /** One tick of game time; the loop draws one frame a tick. */
    public static final long TICK_NANOS = 50_000_000L;

    private static Minecraft mc;

    private Client() {}

    public static Minecraft start() {
        if (Agent.failure != null) throw new IllegalStateException("A mixin failed to apply", Agent.failure);
        mc = new Minecraft(new Window(1280, 720, 2), new User("Steve"));
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        flatWorld(level, 3);
        LocalPlayer player = new LocalPlayer(level, new GameProfile(UUID.nameUUIDFromBytes("Steve".getBytes()), "Steve"));
        player.snapTo(0.5, 64, 0.5, 0, 0);
        ClientPacketListener connection = new ClientPacketListener();
        connection.addPlayer(player.getGameProfile());
        mc.setLevel(level, player, connection);
        FabricLoader.getInstance().invokeClientEntrypoints();
        ClientPlayConnectionEvents.JOIN.fire(l -> l.onPlayReady(connection, null, mc));
        return mc;
    }

    public static Minecraft mc() { return mc; }

    /** Loads the chunks within the radius of the origin: bedrock at -64, deepslate to -1, stone to 59,
     *  dirt to 62 and grass at 63, so the ground is at y 64. */
    public static void flatWorld(Level level, int radius) {
        BlockState[] layers = new BlockState[128];
        for (int y = 0; y < 128; y++) {
            int at = y - 64;
            layers[y] = (at == -64 ? Blocks.BEDROCK : at < 0 ? Blocks.DEEPSLATE : at < 60 ? Blocks.STONE
                    : at < 63 ? Blocks.DIRT : Blocks.GRASS_BLOCK).defaultBlockState();
        }
        for (int cx = -radius; cx <= radius; cx++) {
            for (int cz = -radius; cz <= radius; cz++) {
                LevelChunk chunk = level.loadChunk(cx, cz);
                for (int y = 0; y < 128; y++)
                    for (int x = 0; x < 16; x++)
                        for (int z = 0; z < 16; z++) chunk.setBlockState(new BlockPos(cx * 16 + x, y - 64, cz * 16 + z), layers[y]);
            }
        }
    }

    /** Runs game ticks, each followed by a frame. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            mc.tick();
            mc.frame(TICK_NANOS, 1.0F);
        }
        if (Agent.failure != null) throw new IllegalStateException("A mixin failed to apply", Agent.failure);
    }

    public static void press(int key) { key(key, 1); }

    public static void release(int key) { key(key, 0); }

    /** Presses and releases a key. */
    public static void tap(int key) {
        press(key);
        release(key);
    }

    private static void key(int key, int action) {
        mc.keyboardHandler.keyPress(mc.getWindow().handle(), action, new KeyEvent(key, 0, 0));
    }

    public static void type(String text) {
        text.codePoints().forEach(cp -> mc.keyboardHandler.charTyped(mc.getWindow().handle(), new CharacterEvent(cp, 0)));
    }

    /** Moves the cursor to a place in GUI coordinates. */
    public static void moveMouse(double x, double y) {
        int scale = mc.getWindow().getGuiScale();
        mc.mouseHandler.onMove(mc.getWindow().handle(), x * scale, y * scale);
    }

    public static void mouseDown(int button) { button(button, 1); }

    public static void mouseUp(int button) { button(button, 0); }

    public static void click(int button) {
        mouseDown(button);
        mouseUp(button);
    }

    private static void button(int button, int action) {
        mc.mouseHandler.onButton(mc.getWindow().handle(), new MouseButtonInfo(button, 0), action);
    }

    public static void scroll(double amount) { mc.mouseHandler.onScroll(mc.getWindow().handle(), 0, amount); }

    /** What the last frame's GUI drew. */
    public static GuiGraphicsExtractor frame() { return mc.gameRenderer.lastFrame(); }

    /** The game closes. */
    public static void stop() { mc.stop(); }
}
