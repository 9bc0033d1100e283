// Stand-in for Minecraft's active status effect.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final String effect;
    private final int amplifier;

    public MobEffectInstance(String effect, int amplifier) {
        this.effect = effect;
        this.amplifier = amplifier;
    }

    public String getEffect() { return effect; }
    public int getAmplifier() { return amplifier; }
}
