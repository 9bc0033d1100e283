package dev.belnovan.v6.module.impl.combat;

import dev.belnovan.v6.gui.Notifications;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.mixin.AbstractContainerScreenInvoker;
import dev.belnovan.v6.mixin.MouseHandlerAccessor;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.setting.ModeSetting;
import dev.belnovan.v6.setting.NumberSetting;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * When a totem pops, puts a fresh one in the offhand by driving the mouse
 * through a real inventory screen (SWAP click into offhand slot 40). The cursor
 * glides along a curved path to the nearest totem slot, user clicks are
 * swallowed while it does, and every delay in the routine is a setting.
 */
public final class AutoTotem extends Module {

    // how far the click point can drift from the slot's own center
    private static final double LANDING_SPREAD = 3.0;

    // minimum gap after a refill before an empty offhand re-arms on its own
    private static final long RETRY_MS = 1500L;

    // refill modes: also when the offhand is found empty, or only after a pop
    private static final String WHEN_EMPTY = "When Empty";
    private static final String AFTER_POP = "After Pop";

    private enum Step {
        IDLE,
        MOVE,
        SWAP,
        CLOSE
    }

    private final NumberSetting speed = add(Speed.setting());

    // whether an empty offhand arms a refill by itself, or only a pop does
    private final ModeSetting refill = add(new ModeSetting("Refill", WHEN_EMPTY, WHEN_EMPTY, AFTER_POP));

    // pauses before opening, for the glide, before the click and before closing
    private final NumberSetting openDelay = add(new NumberSetting("Open Delay", 50, 0, 1000, 10, " ms"));
    private final NumberSetting moveTime = add(new NumberSetting("Move Time", 120, 0, 1000, 10, " ms"));
    private final NumberSetting swapDelay = add(new NumberSetting("Swap Delay", 40, 0, 500, 10, " ms"));
    private final NumberSetting closeDelay = add(new NumberSetting("Close Delay", 60, 0, 1000, 10, " ms"));

    private final NumberSetting random = add(new NumberSetting("Random", 25, 0, 200, 5, " ms"));

    // a refill is pending
    private boolean armed;
    // the offhand stack at the time of the pop - while it's still there it
    // counts as spent and gets replaced
    private @Nullable ItemStack usedTotem;
    private long openAt;

    private Step step = Step.IDLE;
    private @Nullable AbstractContainerScreen<?> screen;
    private boolean openedHere;
    // the totem slot the cursor is heading for
    private @Nullable Slot target;
    // the curved glide from where the cursor was toward the target slot
    private double fromX, fromY, toX, toY, bend;
    private long moveStart, moveEnd, swapAt, closeAt;
    private long lastRefill = Long.MIN_VALUE / 2;

    // the cursor held an item - re-aim once it's clear again
    private boolean waiting;
    // buttons whose press was swallowed, so their release is swallowed too
    private int ignoredButtons;

    public AutoTotem() {
        super("Auto Totem", "Puts a new totem in your offhand after one pops", Category.COMBAT);
    }

    @Override
    protected void onDisable() {
        abort();
    }

    // when: a totem pop is seen for the local player
    // effect: arms a refill after the open delay; a totem in the main hand
    // means only an empty offhand needs one
    public void onTotemPop(LocalPlayer player) {
        if (!isEnabled()) return;
        var offhand = player.getOffhandItem();
        if (isTotem(player.getMainHandItem())) {
            usedTotem = null;
            armed = offhand.isEmpty();
        } else {
            usedTotem = offhand;
            armed = true;
        }
        openAt = now() + delay(openDelay);
    }

    // when: every render frame
    // effect: drives the mouse through the whole SWAP routine, one step at a time;
    // aborts when the player is gone, dead, spectating or in creative
    public void onFrame() {
        if (!isEnabled()) return;
        var mc = Minecraft.getInstance();
        var player = mc.player;
        if (!armed && step == Step.IDLE) { // the common frame: nothing pending
            armIfEmpty(mc, player);
            return;
        }
        if (player == null || mc.gameMode == null || !player.isAlive() || player.isSpectator() || player.isCreative()) {
            abort();
            return;
        }
        var now = now();
        // step through the routine until it waits on a delay/move - guarded so
        // a logic slip can never spin a frame in place
        for (int i = 0; i < 8; i++) {
            var next = switch (step) {
                case IDLE -> start(mc, player, now);
                case MOVE -> move(mc, player, now);
                case SWAP -> swap(mc, player, now);
                case CLOSE -> close(mc, player, now);
            };
            if (!next) return;
        }
    }

    // when: every mouse button event
    // false: not driving the cursor - manual input passes through untouched
    // effect: swallows presses while the routine moves the cursor, and the
    // releases that belong to them
    public boolean ignoreClick(int button, int action) {
        int mask = button >= 0 && button < 31 ? 1 << button : 0;
        if (action == GLFW.GLFW_PRESS) {
            if (!usingMouse()) return false;
            ignoredButtons |= mask;
            return true;
        }
        if (action == GLFW.GLFW_RELEASE && (ignoredButtons & mask) != 0) {
            ignoredButtons &= ~mask;
            return usingMouse();
        }
        return false;
    }

    private boolean usingMouse() {
        return isEnabled()
            && step != Step.IDLE
            && screen != null
            && Minecraft.getInstance().gui.screen() == screen
            && screen.getMenu().getCarried().isEmpty();
    }

    // false (and marks waiting): an item is on the cursor
    private boolean mouseFree() {
        if (!screen.getMenu().getCarried().isEmpty()) {
            waiting = true;
            return false;
        }
        return true;
    }

    // in "When Empty" mode, arms a refill when the offhand is empty and a spare totem exists
    private void armIfEmpty(Minecraft mc, @Nullable LocalPlayer player) {
        if (refill.is(WHEN_EMPTY) && player != null && mc.gameMode != null && mc.gui.screen() == null && player.isAlive() && !player.isSpectator() && !player.isCreative() && player.getOffhandItem().isEmpty()) {
            long now = now();
            if (now - lastRefill < RETRY_MS || !hasSpareTotem(player.getInventory())) return;
            armed = true;
            usedTotem = null;
            openAt = now + delay(openDelay);
        }
    }

    // when: step is IDLE
    // false: nothing needed, open delay not over, or a screen we can't use is open
    // effect: opens the inventory, or adopts an open screen showing the player's own menu
    private boolean start(Minecraft mc, LocalPlayer player, long now) {
        if (!offhandNeedsTotem(player)) { // a totem already landed in the offhand
            armed = false;
            return false;
        }
        if (now < openAt) return false;
        var current = mc.gui.screen();
        if (current == null) {
            if (!hasSpareTotem(player.getInventory())) {
                noTotems();
                return false;
            }
            var inventory = new InventoryScreen(player);
            mc.gui.setScreen(inventory);
            screen = inventory;
            openedHere = true;
        } else if (current instanceof AbstractContainerScreen<?> open
            && !(open instanceof CreativeModeInventoryScreen)
            && open.getMenu() == player.containerMenu)
        {
            if (!open.getMenu().getCarried().isEmpty()) return false;
            screen = open;
            openedHere = false; // the player's own screen: leave it open afterwards
        } else {
            return false;
        }
        return aim(mc, player, now);
    }

    // when: a screen is ready and the cursor needs a new target
    // effect: picks the nearest totem slot and starts the glide toward it;
    // with no totem left, notifies and goes to closing
    private boolean aim(Minecraft mc, LocalPlayer player, long now) {
        var screen = this.screen;

        var window = mc.getWindow();
        var mx = mc.mouseHandler.getScaledXPos(window);
        var my = mc.mouseHandler.getScaledYPos(window);
        var accessor = (AbstractContainerScreenInvoker) screen;
        target = pickTotem(screen, player, mx - accessor.belnovan$leftPos(), my - accessor.belnovan$topPos());
        if (target == null) {
            noTotems();
            step = Step.CLOSE;
            closeAt = now;
            return true;
        }

        var rng = ThreadLocalRandom.current();
        var wobble = random.getInt() > 0; // randomize the landing point and curve only with Random on
        fromX = mx;
        fromY = my;
        toX = accessor.belnovan$leftPos() + target.x + 8 + (wobble ? rng.nextDouble(-LANDING_SPREAD, LANDING_SPREAD) : 0);
        toY = accessor.belnovan$topPos() + target.y + 8 + (wobble ? rng.nextDouble(-LANDING_SPREAD, LANDING_SPREAD) : 0);
        bend = wobble ? rng.nextDouble(-0.2, 0.2) : 0.08;
        moveStart = now;
        moveEnd = now + delay(moveTime);
        step = Step.MOVE;
        return true;
    }

    // when: step is MOVE
    // false: screen closed, cursor busy, or the glide isn't over yet
    // effect: moves the cursor along the curve, or re-aims if the target's gone
    private boolean move(Minecraft mc, LocalPlayer player, long now) {
        if (mc.gui.screen() != screen) {
            abort();
            return false;
        }
        if (!mouseFree()) return false;
        if (waiting || !isTotem(target.getItem())) {
            waiting = false;
            return aim(mc, player, now);
        }

        // smootherstep eased quadratic bezier from start to target
        var frac = moveEnd > moveStart ? Math.min(1.0, (double) (now - moveStart) / (moveEnd - moveStart)) : 1.0;
        var eased = frac * frac * frac * (frac * (6 * frac - 15) + 10);
        var dx = toX - fromX;
        var dy = toY - fromY;
        var midX = (fromX + toX) / 2 - dy * bend;
        var midY = (fromY + toY) / 2 + dx * bend;
        var u = 1 - eased;
        setCursor(mc,
            u * u * fromX + 2 * u * eased * midX + eased * eased * toX,
            u * u * fromY + 2 * u * eased * midY + eased * eased * toY);
        if (frac < 1) return false;

        step = Step.SWAP;
        swapAt = now + delay(swapDelay);
        return true;
    }

    // when: step is SWAP
    // false: screen closed, cursor busy, or the swap delay isn't over yet
    // effect: swaps the target slot into the offhand once the delay's up
    private boolean swap(Minecraft mc, LocalPlayer player, long now) {
        if (mc.gui.screen() != screen) {
            abort();
            return false;
        }
        if (!mouseFree()) return false;
        if (waiting) {
            waiting = false;
            return aim(mc, player, now);
        }
        setCursor(mc, toX, toY);
        if (now < swapAt) return false;
        if (!isTotem(target.getItem())) return aim(mc, player, now); // slot changed: re-aim

        if (offhandNeedsTotem(player)) {
            ((AbstractContainerScreenInvoker) screen).belnovan$slotClicked(target, target.index, Inventory.SLOT_OFFHAND, ContainerInput.SWAP);
        }
        armed = false;
        usedTotem = null; // a fresh totem's in: the next pop starts from scratch
        lastRefill = now;
        step = Step.CLOSE;
        closeAt = now + delay(closeDelay);
        return true;
    }

    // when: step is CLOSE
    // false: screen closed, waiting for a delay, or done
    // effect: closes a screen we opened, or aims again if another pop armed a refill meanwhile
    private boolean close(Minecraft mc, LocalPlayer player, long now) {
        if (mc.gui.screen() != screen) {
            abort();
            return false;
        }
        if (armed) {
            if (!offhandNeedsTotem(player)) {
                armed = false;
            } else if (now >= openAt && aim(mc, player, now)) {
                return true;
            } else {
                return false;
            }
        }
        if (!openedHere) {
            reset();
            return false; // the player's own screen: leave it open
        }
        if (now < closeAt) return false;
        screen.onClose();
        reset();
        return false;
    }

    // true: the offhand holds no totem, or still holds the spent one
    private boolean offhandNeedsTotem(LocalPlayer player) {
        var offhand = player.getOffhandItem();
        return offhand == usedTotem || !isTotem(offhand);
    }

    // the pickable totem slot of the main inventory closest to the cursor,
    // with hotbar slots only used when nothing else is left
    private static @Nullable Slot pickTotem(AbstractContainerScreen<?> screen, LocalPlayer player, double mouseX, double mouseY) {
        var inventory = player.getInventory();
        Slot best = null;
        double bestScore = Double.MAX_VALUE;
        for (var slot : screen.getMenu().slots) {
            var container = slot.getContainerSlot();
            if (slot.container == inventory && container >= 0 && container < 36 && slot.isActive() && isTotem(slot.getItem()) && slot.mayPickup(player)) {
                double dx = slot.x + 8 - mouseX;
                double dy = slot.y + 8 - mouseY;
                double score = dx * dx + dy * dy + (container < 9 ? 1e9 : 0);
                if (score < bestScore) {
                    best = slot;
                    bestScore = score;
                }
            }
        }
        return best;
    }

    // does any of the 36 main inventory slots hold a totem?
    private static boolean hasSpareTotem(Inventory inventory) {
        for (int slot = 0; slot < 36; slot++) {
            if (isTotem(inventory.getItem(slot))) return true;
        }
        return false;
    }

    private static boolean isTotem(ItemStack stack) {
        return !stack.isEmpty() && stack.has(DataComponents.DEATH_PROTECTION);
    }

    // effect: disarms, forgets the spent totem, and tells the player
    private void noTotems() {
        armed = false;
        usedTotem = null;
        Notifications.show("Auto Totem", "No totems left", Theme.ACCENT, true);
    }

    // effect: moves the pointer to a GUI position, keeping the mouse handler
    // and, when the window is focused, the GLFW cursor in sync
    private static void setCursor(Minecraft mc, double guiX, double guiY) {
        var window = mc.getWindow();
        double px = guiX * window.getScreenWidth() / window.getGuiScaledWidth();
        double py = guiY * window.getScreenHeight() / window.getGuiScaledHeight();
        var accessor = (MouseHandlerAccessor) mc.mouseHandler;
        accessor.belnovan$setXpos(px);
        accessor.belnovan$setYpos(py);
        if (mc.isWindowActive()) GLFW.glfwSetCursorPos(window.handle(), px, py);
    }

    // the setting's ms plus random jitter, scaled by Speed
    private long delay(NumberSetting base) {
        var r = random.getInt();
        var ms = base.getInt() + (r > 0 ? ThreadLocalRandom.current().nextInt(r + 1) : 0);
        return Math.round(Speed.time(speed, ms));
    }

    // effect: drops any pending refill and the routine state
    private void abort() {
        armed = false;
        usedTotem = null;
        reset();
    }

    // effect: clears the routine state back to IDLE
    private void reset() {
        step = Step.IDLE;
        screen = null;
        target = null;
        openedHere = false;
        waiting = false;
    }

    private static long now() {
        return System.nanoTime() / 1_000_000L;
    }
}
