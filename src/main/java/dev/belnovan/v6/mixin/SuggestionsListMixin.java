/*
 * Sets NameBlur's suggestion context to the typed command text at the start of panel rendering and
 * clears it to null at the end, so any NameBlur logic that reads the context runs only during this
 * draw.
 */
package dev.belnovan.v6.mixin;

import dev.belnovan.v6.module.impl.player.NameBlur;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Brackets suggestion-panel rendering so NameBlur sees the typed text while the panel draws.
@Mixin(targets = "net.minecraft.client.gui.components.CommandSuggestions$SuggestionsList")
public abstract class SuggestionsListMixin {
    @Shadow @Final private String originalContents;

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void belnovan$suggestStart(GuiGraphicsExtractor g, int mouseX, int mouseY, CallbackInfo ci) {
        // originalContents is the text the suggestions were built from, not the highlighted
        // suggestion.
        NameBlur.suggesting(originalContents);
    }

    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void belnovan$suggestEnd(GuiGraphicsExtractor g, int mouseX, int mouseY, CallbackInfo ci) {
        // Resets to null so later drawing outside the panel does not see the typed text.
        NameBlur.suggesting(null);
    }
}
