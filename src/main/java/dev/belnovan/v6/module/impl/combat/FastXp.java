package dev.belnovan.v6.module.impl.combat;

import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.NumberSetting;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Shortens the right-click delay after an experience bottle was thrown.
 */
public final class FastXp extends dev.belnovan.v6.module.Module {
    private final NumberSetting speed = add(Speed.setting());
    private final NumberSetting throwDelay = add(new NumberSetting("Throw Delay", 0, 0, 200, 50, " ms"));

    /** Whether the current item use holds an experience bottle while the module is on. */
    private static boolean usingBottle;
    /** A bottle was thrown since the delay was last read. */
    private static boolean threw;

    public FastXp() {
        super("Fast XP", "Throws experience bottles every tick while you hold right-click", Category.COMBAT);
    }

    private static @Nullable FastXp active() {
        FastXp module = ModuleManager.INSTANCE.get(FastXp.class);
        return module != null && module.isEnabled() ? module : null;
    }

    /** Called before an item is used. */
    public static void beforeUseItem(Player player, InteractionHand hand) {
        // Decided before the use, because throwing the last bottle leaves the hand empty by the
        // time afterUseItem runs.
        usingBottle = active() != null && player.getItemInHand(hand).is(Items.EXPERIENCE_BOTTLE);
    }

    /** A successful use of a bottle counts as a throw. */
    public static void afterUseItem(InteractionResult result) {
        // Any result other than Success is not counted as a throw.
        if (usingBottle && result instanceof InteractionResult.Success) threw = true;
        // Cleared every time, so a later use of something else can't count as a throw.
        usingBottle = false;
    }

    /** The right-click delay, shortened right after a throw. */
    public static int rightClickDelay(int normal) {
        // The throw is consumed even while the module is off, so a stale throw never shortens a
        // later delay.
        boolean thrown = threw;
        threw = false;
        FastXp module = active();
        return module != null && thrown ? Speed.clickTicks(module.speed, module.throwDelay.getDouble(), normal) : normal;
    }
}
