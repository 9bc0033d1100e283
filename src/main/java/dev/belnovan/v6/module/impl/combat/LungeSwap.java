package dev.belnovan.v6.module.impl.combat;

import dev.belnovan.v6.mixin.MultiPlayerGameModeInvoker;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.impl.world.Freecam;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.ModeSetting;
import dev.belnovan.v6.setting.NumberSetting;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.PiercingWeapon;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.HitResult;

/**
 * Lunges with a spear from the hotbar without holding it.
 *
 * <p>On a click the module selects a spear in the hotbar, performs the piercing attack, and
 * switches back to the previously held slot, either right away or after the {@code Swap Back}
 * delay.</p>
 */
public final class LungeSwap extends dev.belnovan.v6.module.Module {

    private static final String ALWAYS = "Always";
    private static final String SKIP_BLOCKS = "Skip Blocks";
    private static final String ENTITIES_ONLY = "Entities Only";

    // Minimum food level for a lunge outside creative mode.
    private static final int LUNGE_MIN_FOOD = 7;

    private static final int SERVER_JAB_TOLERANCE = 5;

    // Extra ticks after a swap-back before another lunge may start.
    private static final int HAND_SETTLE_TICKS = 2;

    private final NumberSetting speed = add(Speed.setting());
    private final ModeSetting trigger =
            add(new ModeSetting("Trigger", ALWAYS, ALWAYS, SKIP_BLOCKS, ENTITIES_ONLY));

    // How long the spear stays selected after a lunge before the previous slot is restored.
    private final NumberSetting swapBack = add(new NumberSetting(
            "Swap Back", 50, 0, 500, 50, " ms"));

    /** Skips the swap when a lunge could not fire right now (see {@link #lungeCanFire}). */
    private final BoolSetting lungeCheck = add(new BoolSetting("Lunge Check", true));

    // Leaves spears at or below Min Durability alone.
    private final BoolSetting saveSpear = add(new BoolSetting("Save Spear", true));
    private final NumberSetting minDurability = add(new NumberSetting(
            "Min Durability", 5, 1, 50, 1, ""));

    /** Client ticks counted since the module was created. */
    private long tick;

    private int returnSlot = -1;
    private int spearSlotHeld = -1;
    private long swapBackAt;
    private long readyAt;

    /**
     * A click that arrived while a swap was still held or settling; it is fired once the hand is
     * ready again. Only one click is kept.
     */
    private boolean pendingClick;

    public LungeSwap() {
        super("Lunge Swap",
                "Lunges with your spear without its cooldown", Category.COMBAT);
        minDurability.visibleWhen(saveSpear::enabled);
        ClientTickEvents.START_CLIENT_TICK.register(this::onStartTick);
    }

    /**
     * Puts the previous slot back if the module is switched off while the spear is selected.
     */
    @Override
    protected void onDisable() {
        pendingClick = false;
        Minecraft mc = Minecraft.getInstance();
        if (returnSlot >= 0 && mc.player != null && mc.gameMode != null) {
            swapBack(mc);
        }
        returnSlot = -1;
    }

    /**
     * Ends a held swap once its time is up and fires a queued click when the hand is ready.
     */
    private void onStartTick(Minecraft mc) {
        tick += 1;
        if (mc.player == null || mc.gameMode == null) {
            // No world: drop any swap state so nothing carries over into the next one.
            returnSlot = -1;
            pendingClick = false;
            readyAt = 0;
            return;
        }

        if (returnSlot >= 0 && tick >= swapBackAt) {
            swapBack(mc);
        }
        if (pendingClick && returnSlot < 0 && tick >= readyAt) {
            pendingClick = false;
            if (isEnabled() && mc.gui.screen() == null && canTrigger(mc)) {
                startSwap(mc);
            }
        }
    }

    /**
     * Lunges with whatever spear is in the hotbar. {@code true} means the click was taken, either
     * lunged now or queued until the current swap has settled, so the caller must not also attack
     * or use what is in hand. {@code false} means the click should go through normally.
     */
    public boolean tryLunge(Minecraft mc) {
        if (!canTrigger(mc)) {
            return false;
        }

        if (returnSlot < 0 && tick >= readyAt) {
            return startSwap(mc);
        }

        pendingClick = true;
        return true;
    }

    /** Effective swap hold, in ticks. */
    private int holdTicks() {
        return (int) Math.round(Speed.time(speed, swapBack.getDouble()) / 50.0);
    }

    private boolean canTrigger(Minecraft mc) {
        var player = mc.player;
        if (player == null || mc.level == null || mc.gameMode == null || mc.hitResult == null) {
            return false;
        }

        // Stay out of the way of other modules that are mid-action and of states where the
        // player can't attack.
        if (Freecam.active() != null
                || AutoAnchor.busy()
                || DTap.busy()
                || mc.gameMode.isSpectator()
                || player.isSpectator()
                || player.isHandsBusy()) {
            return false;
        }

        HitResult.Type aim = mc.hitResult.getType();
        if (trigger.is(SKIP_BLOCKS) && aim == HitResult.Type.BLOCK) {
            return false;
        }
        return !trigger.is(ENTITIES_ONLY) || aim == HitResult.Type.ENTITY;
    }

    private boolean startSwap(Minecraft mc) {
        var player = mc.player;
        Inventory inventory = player.getInventory();
        int heldSlot = inventory.getSelectedSlot();

        // Already holding a spear: nothing to swap to.
        if (inventory.getItem(heldSlot).has(DataComponents.PIERCING_WEAPON)) {
            return false;
        }

        if (lungeCheck.enabled() && !lungeCanFire(player)) {
            return false;
        }

        int spearSlot = findSpear(inventory, heldSlot);
        if (spearSlot < 0) {
            return false;
        }

        ItemStack spear = inventory.getItem(spearSlot);
        PiercingWeapon piercing = spear.get(DataComponents.PIERCING_WEAPON);
        if (piercing == null || !spear.isItemEnabled(mc.level.enabledFeatures())) {
            return false;
        }

        if (player.cannotAttackWithItem(spear, SERVER_JAB_TOLERANCE)) {
            return false;
        }

        int holdTicks = holdTicks();

        boolean swapped = false;
        inventory.setSelectedSlot(spearSlot);
        try {
            mc.gameMode.piercingAttack(piercing);
            player.swing(InteractionHand.MAIN_HAND);
            swapped = true;
        } finally {
            // Restored on every path out, so an exception from the attack can't leave the spear
            // selected with no timer to give the slot back.
            if (!swapped || holdTicks <= 0) {
                inventory.setSelectedSlot(heldSlot);
                // With no hold there is no later tick to send the slot change, so send it now.
                ((MultiPlayerGameModeInvoker) mc.gameMode).belnovan$ensureHasSentCarriedItem();
                readyAt = tick + 1;
            } else {
                returnSlot = heldSlot;
                spearSlotHeld = spearSlot;
                swapBackAt = tick + holdTicks;
                readyAt = swapBackAt + HAND_SETTLE_TICKS;
            }
        }
        return true;
    }

    private void swapBack(Minecraft mc) {
        Inventory inventory = mc.player.getInventory();

        // Only if the spear is still what is being held.
        if (inventory.getSelectedSlot() == spearSlotHeld) {
            inventory.setSelectedSlot(returnSlot);
            // Sync the restored slot to the server right away.
            ((MultiPlayerGameModeInvoker) mc.gameMode).belnovan$ensureHasSentCarriedItem();
        }

        returnSlot = -1;
        spearSlotHeld = -1;
    }

    /**
     * Whether a lunge can fire right now: not riding, gliding or in water, and either in creative
     * mode or with a food level of at least {@link #LUNGE_MIN_FOOD}.
     */
    private boolean lungeCanFire(LocalPlayer player) {
        if (player.isPassenger() || player.isFallFlying() || player.isInWater()) {
            return false;
        }
        return player.isCreative() || player.getFoodData().getFoodLevel() >= LUNGE_MIN_FOOD;
    }

    /**
     * The hotbar slot of the spear with the highest Lunge level, other than the held slot;
     * spears without Lunge are ignored, and so are worn-out ones when Save Spear is on. -1 if none.
     */
    private int findSpear(Inventory inventory, int heldSlot) {
        int best = -1;
        int bestLevel = 0;

        for (int slot = 0; slot < Inventory.getSelectionSize(); slot++) {
            if (slot == heldSlot) {
                continue;
            }

            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty() || !stack.has(DataComponents.PIERCING_WEAPON)) {
                continue;
            }

            int level = lungeLevel(stack);
            if (level > bestLevel) {
                if (saveSpear.enabled() && stack.isDamageableItem()
                        && stack.getMaxDamage() - stack.getDamageValue() <= minDurability.getInt()) {
                    continue;
                }
                best = slot;
                bestLevel = level;
            }
        }

        return best;
    }

    private static int lungeLevel(ItemStack stack) {
        for (Object2IntMap.Entry<Holder<Enchantment>> entry
                : stack.getEnchantments().entrySet()) {
            if (entry.getKey().is(Enchantments.LUNGE)) {
                return entry.getIntValue();
            }
        }
        return 0;
    }
}
