package dev.belnovan.v6.module.impl.combat;

import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.impl.world.autopilot.Autopilot;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.NumberSetting;

import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.component.PiercingWeapon;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Attacks a valid target under the crosshair once the attack is charged enough, after a random
 * delay.
 *
 * <p>Nothing fires while a screen is open, while autopilot is driving, or while other combat
 * modules are busy.</p>
 */
public final class Triggerbot extends dev.belnovan.v6.module.Module {

    private final NumberSetting speed = add(Speed.setting());
    private final NumberSetting charge = add(new NumberSetting("Charge", 92, 0, 100, 1, "%"));

    // Upper bound of the random delay, compressed by the speed setting.
    private final NumberSetting randomDelay = add(new NumberSetting(
            "Random Delay", 40, 0, 250, 5, " ms"));

    private final BoolSetting players = add(new BoolSetting("Players", true));
    private final BoolSetting hostile = add(new BoolSetting("Hostile Mobs", false));
    private final BoolSetting passive = add(new BoolSetting("Passive Mobs", false));
    private final BoolSetting weaponOnly = add(new BoolSetting("Weapon Only", false));

    /** When the pending attack goes out, decided once per target rather than once per tick. */
    private long fireAt = -1;

    public Triggerbot() {
        super("Triggerbot", "Hits targets under your crosshair", Category.COMBAT);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (isEnabled()) {
                tick(client);
            }
        });
    }

    /** Clears a pending attack so it doesn't carry over to the next time the module is on. */
    @Override
    protected void onDisable() {
        fireAt = -1;
    }

    /** The delay's top end, compressed by the speed setting. */
    private int maxDelay() {
        return (int) Math.round(Speed.time(speed, randomDelay.getDouble()));
    }

    private void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || mc.gameMode == null
                || mc.gui.screen() != null
                || AutoAnchor.busy() || DTap.busy() || Autopilot.driving()
                || !player.isAlive() || player.isSpectator()
                || player.isUsingItem()
                || player.isHandsBusy()) {
            fireAt = -1;
            return;
        }
        if (!(mc.hitResult instanceof EntityHitResult hit)) {
            fireAt = -1;
            return;
        }
        Entity target = hit.getEntity();
        if (!TargetFilter.matches(target, player,
                players.enabled(), hostile.enabled(), passive.enabled())) {
            fireAt = -1;
            return;
        }

        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (weaponOnly.enabled() && !held.has(DataComponents.WEAPON)) {
            return;
        }
        if (!held.isItemEnabled(mc.level.enabledFeatures()) || player.cannotAttackWithItem(held, 0)) {
            return;
        }
        // Wait until the attack is charged to at least the Charge setting.
        if (player.getAttackStrengthScale(0.5f) < charge.getFloat() / 100f) {
            return;
        }
        long now = System.currentTimeMillis();
        if (fireAt < 0) {
            int extra = maxDelay();
            fireAt = now + (extra > 0 ? ThreadLocalRandom.current().nextInt(extra + 1) : 0);
        }
        if (now < fireAt) {
            return;
        }
        fireAt = -1;

        PiercingWeapon piercing = held.get(DataComponents.PIERCING_WEAPON);
        if (piercing != null) {
            mc.gameMode.piercingAttack(piercing);
        } else {
            // Respect the held item's own attack range, if it has one.
            AttackRange range = held.get(DataComponents.ATTACK_RANGE);
            if (range != null && !range.isInRange(player, hit.getLocation())) {
                return;
            }
            mc.gameMode.attack(player, target);
        }
        player.swing(InteractionHand.MAIN_HAND);
    }
}
