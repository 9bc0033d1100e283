// Stand-in for Fabric API: what a level extraction hands its listeners.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public record LevelExtractionContext(GameRenderer gameRenderer, ClientLevel level, DeltaTracker deltaTracker,
                                     LevelRenderState levelState) {}
