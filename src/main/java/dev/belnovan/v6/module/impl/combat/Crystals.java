package dev.belnovan.v6.module.impl.combat;

import it.unimi.dsi.fastutil.ints.Int2ObjectFunction;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.Iterator;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

/**
 * The plumbing shared by the crystal modules.
 */
final class Crystals {
    private Crystals() {}

    /**
     * A crystal taken out of the level client-side before the server removed it.
     *
     * <p>If the server hasn't removed it within {@code CONFIRM_TICKS}, it comes back as a new
     * entity with the same id and UUID.
     */
    private record Hidden(EndCrystal crystal, long hiddenAt) {}

    /**
     * At 20 ticks per second this gives the server one second to confirm a removal before the
     * crystal is restored.
     */
    private static final int CONFIRM_TICKS = 20;
    private static final Int2ObjectMap<Hidden> HIDDEN = new Int2ObjectOpenHashMap<>();
    /**
     * Every FastCrystal instance calls init, so this flag keeps the tick handler registered only
     * once.
     */
    private static boolean registered;
    /**
     * Client ticks since init. Hide times and the confirm window are both measured in it.
     */
    private static long ticks;

    static void init() {
        if (registered) return;
        registered = true;
        ClientTickEvents.END_CLIENT_TICK.register(Crystals::tick);
    }

    /**
     * Whether attacking with the held item breaks a crystal: it has to deal damage and must not
     * be a piercing weapon.
     */
    static boolean hitBreaks(LocalPlayer player) {
        return player.getAttributeValue(Attributes.ATTACK_DAMAGE) > 0 && !player.getMainHandItem().has(DataComponents.PIERCING_WEAPON);
    }

    /** Remember the crystal and take it out of the level. Already removed crystals are skipped. */
    static void hide(ClientLevel level, EndCrystal crystal) {
        if (crystal.isRemoved()) return;
        HIDDEN.put(crystal.getId(), new Hidden(crystal, ticks));
        level.removeEntity(crystal.getId(), Entity.RemovalReason.KILLED);
    }

    /** The server removed these entities, so none of them needs to come back. */
    static void removedByServer(IntList ids) {
        // The cast picks the int-key remove overload so the method reference fits the list's int
        // consumer. Ids that were never hidden simply remove nothing.
        if (!HIDDEN.isEmpty()) ids.forEach(((Int2ObjectFunction<Hidden>) HIDDEN)::remove);
    }

    private static void tick(Minecraft mc) {
        ticks++;
        if (HIDDEN.isEmpty()) return;
        ClientLevel level = mc.level;
        // Without a level there is nowhere to restore into, so every pending crystal is dropped.
        if (level == null) {
            HIDDEN.clear();
            return;
        }
        Iterator<Hidden> it = HIDDEN.values().iterator();
        while (it.hasNext()) {
            Hidden h = it.next();
            if (ticks - h.hiddenAt < CONFIRM_TICKS) continue;
            it.remove();
            EndCrystal old = h.crystal;
            // Skip when the level changed since hiding, or when an entity with that id is already
            // present again.
            if (old.level() != level || level.getEntity(old.getId()) != null) continue;
            // The restored crystal keeps the old id and UUID, so later server updates for that id
            // reach it.
            EndCrystal back = new EndCrystal(level, old.getX(), old.getY(), old.getZ());
            back.setId(old.getId());
            back.setUUID(old.getUUID());
            back.setShowBottom(old.showsBottom());
            level.addEntity(back);
        }
    }
}
