package dev.belnovan.v6.module.impl.combat;

import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.ModeSetting;
import dev.belnovan.v6.setting.NumberSetting;

import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Hides crystals as soon as they're hit, shortens the place delay and breaks aimed crystals.
 */
public final class FastCrystal extends dev.belnovan.v6.module.Module {
    /** How far off the look ray a crystal's middle may be and still count as aimed at. */
    private static final double VISIBLE_RADIUS = 0.75;

    private static final String CRYSTAL = "Crystal";
    private static final String HIT_BOX = "Hit Box";
    private static final String BOTH = "Both";

    private final NumberSetting speed = add(Speed.setting());

    private final BoolSetting instantBreak = add(new BoolSetting("Instant Break", true));
    private final BoolSetting fastPlace = add(new BoolSetting("Fast Place", true));
    private final NumberSetting placeDelay = add(new NumberSetting("Place Delay", 0, 0, 200, 50, " ms"));
    /** Attacks the aimed crystal on its own. */
    private final BoolSetting autoBreak = add(new BoolSetting("Auto Break", true));
    /**
     * Which crystal counts as aimed at.
     *
     * <p>Crystal picks along the look direction, Hit Box only the crystal under the crosshair,
     * Both the crosshair first and the look direction otherwise.
     */
    private final ModeSetting aim = add(new ModeSetting("Aim", BOTH, CRYSTAL, HIT_BOX, BOTH));
    private final NumberSetting breakDelay = add(new NumberSetting("Break Delay", 0, 0, 500, 50, " ms"));

    /**
     * -1 so the first aimed crystal is never taken for a repeat hit.
     */
    private int lastHit = -1;
    private int lastHitTick;

    /** Set when a crystal was hidden, so the crosshair target gets picked again. */
    private static boolean reaim;

    public FastCrystal() {
        super("Fast Crystal", "Instant crystal breaks, faster placing and auto break", Category.COMBAT);
        placeDelay.visibleWhen(fastPlace::enabled);
        placeDelay.indent();
        aim.visibleWhen(autoBreak::enabled);
        aim.indent();
        breakDelay.visibleWhen(autoBreak::enabled);
        breakDelay.indent();
        Crystals.init();
    }

    /**
     * Null unless the module exists and is enabled. Every hook below falls back to vanilla
     * behaviour on null.
     */
    private static @Nullable FastCrystal active() {
        FastCrystal module = ModuleManager.INSTANCE.get(FastCrystal.class);
        return module != null && module.isEnabled() ? module : null;
    }

    /** Hides a crystal as soon as the player hits it with something that breaks it. */
    public static void onAttack(Entity target) {
        FastCrystal module = active();
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Only a hit that actually breaks the crystal hides it. Otherwise it would vanish and
        // reappear after the confirm window.
        if (module == null || !module.instantBreak.enabled() || !(target instanceof EndCrystal crystal) || player == null || mc.level == null || !Crystals.hitBreaks(player)) return;

        Crystals.hide(mc.level, crystal);
        reaim = true;
    }

    /**
     * Reading clears the flag, so each hide causes at most one re-pick.
     */
    public static boolean takeReaim() {
        boolean again = reaim;
        reaim = false;
        return again;
    }

    /**
     * Attacks the aimed crystal once it has existed for the break delay.
     *
     * @return whether it swung
     */
    public static boolean autoBreak(Minecraft mc) {
        FastCrystal module = active();
        LocalPlayer player = mc.player;
        if (module == null || !module.autoBreak.enabled() || player == null || mc.level == null || mc.gameMode == null || player.isSpectator() || player.isUsingItem() || AutoAnchor.busy() || DTap.busy() || !Crystals.hitBreaks(player)) return false;

        EndCrystal crystal = module.aimed(mc, player);
        // The age check below counts 50 ms per tick. A crystal 3 ticks old counts as 150 ms, so a
        // 200 ms delay still holds it back.
        if (crystal == null) return false;

        // Wait until the crystal is older than the break delay.
        if (crystal.tickCount * 50L < Speed.time(module.speed, module.breakDelay.getDouble()))
            return false;

        // Don't hit the same crystal again within 10 ticks.
        if (crystal.getId() == module.lastHit && player.tickCount - module.lastHitTick < 10) return false;
        // Recorded before attacking, so the 10-tick guard already covers this hit.
        module.lastHit = crystal.getId();
        module.lastHitTick = player.tickCount;

        mc.gameMode.attack(player, crystal);
        player.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * The crystal being aimed at according to the aim mode, or null.
     *
     * <p>Along the look direction the crystal nearest along the ray wins.
     */
    private @Nullable EndCrystal aimed(Minecraft mc, LocalPlayer player) {
        EndCrystal inBox = mc.hitResult instanceof EntityHitResult hit && hit.getEntity() instanceof EndCrystal c && !c.isRemoved() ? c : null;
        // Hit Box returns the crosshair crystal even when that is null. Both falls through to the
        // ray search only when the crosshair has no crystal.
        if (aim.is(HIT_BOX) || (aim.is(BOTH) && inBox != null)) return inBox;

        Vec3 eye = player.getEyePosition();

        // Distance to whatever the crosshair hits, so crystals behind it are skipped.
        double inFront = mc.hitResult == null || mc.hitResult.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : mc.hitResult.getLocation().distanceTo(eye);

        EndCrystal best = null;
        double bestAlong = Double.MAX_VALUE;
        // The search box is padded 3 blocks past reach. The exact reach check in the loop does the
        // real filtering.
        for (EndCrystal crystal : mc.level.getEntitiesOfClass(EndCrystal.class, player.getBoundingBox().inflate(player.entityInteractionRange() + 3.0))) {
            double along = alongVisible(player, crystal);
            // A crystal whose middle lies more than VISIBLE_RADIUS beyond whatever the crosshair
            // hits is skipped, unless it is the crosshair target itself. The >= keeps the first
            // found on ties.
            if (crystal.isRemoved() || along < 0 || !player.isWithinEntityInteractionRange(crystal, 0.0) || crystal != inBox && along - VISIBLE_RADIUS > inFront || along >= bestAlong)
                continue;
            best = crystal;
            bestAlong = along;
        }
        return best;
    }

    /**
     * How far along the look ray the crystal's middle is, or -1 if it is behind the camera or
     * more than {@code VISIBLE_RADIUS} off the ray.
     */
    static double alongVisible(LocalPlayer player, EndCrystal crystal) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        // The middle of the crystal's model, following its bobbing.
        Vec3 middle = crystal.position().add(0.0, 2.0 + EndCrystalRenderer.getY(crystal.time), 0.0);

        // along is the length of toMiddle projected on the unit look vector. The remainder is the
        // sideways offset from the ray. For example, 3 blocks ahead and 0.5 to the side gives
        // along 3 and a squared offset of 0.25, within 0.5625.
        Vec3 toMiddle = middle.subtract(eye);
        double along = toMiddle.dot(look);
        if (along <= 0.0 || toMiddle.subtract(look.scale(along)).lengthSqr() > VISIBLE_RADIUS * VISIBLE_RADIUS) return -1.0;
        return along;
    }

    /** The server removed these entities. */
    public static void onEntitiesRemoved(IntList ids) {
        Crystals.removedByServer(ids);
    }

    /** The right-click delay, shortened while holding an end crystal. */
    public static int rightClickDelay(Minecraft mc, int normal) {
        FastCrystal module = active();
        LocalPlayer player = mc.player;
        // A crystal in either hand is enough.
        if (module == null || !module.fastPlace.enabled() || player == null || (!player.getMainHandItem().is(Items.END_CRYSTAL) && !player.getOffhandItem().is(Items.END_CRYSTAL)))
            return normal;
        return Speed.clickTicks(module.speed, module.placeDelay.getDouble(), normal);
    }
}
