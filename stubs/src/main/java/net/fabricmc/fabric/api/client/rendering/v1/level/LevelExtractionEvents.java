// Stand-in for Fabric API: the stand-in game fires this at the end of each frame's level extraction.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelExtractionEvents {
    public static final Event<EndExtraction> END_EXTRACTION = new Event<>();

    private LevelExtractionEvents() {}

    @FunctionalInterface
    public interface EndExtraction { void endExtraction(LevelExtractionContext context); }
}
