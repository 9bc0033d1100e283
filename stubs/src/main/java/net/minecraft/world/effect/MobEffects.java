// Stand-in for Minecraft's status effects the mod reads.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final String HASTE = "haste";
    public static final String CONDUIT_POWER = "conduit_power";
    public static final String MINING_FATIGUE = "mining_fatigue";

    private MobEffects() {}
}
