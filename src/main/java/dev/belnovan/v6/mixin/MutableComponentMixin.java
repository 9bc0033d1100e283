/*
 * Clears a component's cached formatted text when streamer mode or name blur settings change. A
 * per-component key made from both modules' generation counters is compared on each read of the
 * visual text. A changed key nulls decomposedWith, and vanilla rebuilds the text after that.
 */
package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.impl.player.NameBlur;
import dev.belnovan.v6.module.impl.player.StreamerMode;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Component lazily caches its formatted text; clearing that cache when
// streamer mode or name blur changes makes the text get rebuilt.
@Mixin(MutableComponent.class)
public abstract class MutableComponentMixin {
    @Shadow private Language decomposedWith;
    /**
     * Last combined key this component saw. A new component starts at 0, so it clears its cache
     * only once the current key differs from 0.
     */
    @Unique private int belnovan$streamerGeneration;

    @Inject(method = "getVisualOrderText", at = @At("HEAD"))
    private void belnovan$streamerModeRefresh(CallbackInfoReturnable<FormattedCharSequence> cir) {
        // Folds both counters into one int. For example, streamer generation 2 and blur generation
        // 5 give 2 * 31 + 5 = 67.
        int generation = StreamerMode.generation() * 31 + NameBlur.generation();
        if (this.belnovan$streamerGeneration != generation) {
            this.belnovan$streamerGeneration = generation;
            this.decomposedWith = null; // read path below rebuilds the formatted text
        }
    }
}
