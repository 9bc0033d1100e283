// Stand-in for Fabric Loader: a mod found on the class path, with its version and origin.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

public final class ModContainer {
    private final Metadata metadata;
    private final Origin origin;

    ModContainer(String id, String version, List<Path> paths) {
        this.metadata = new Metadata(id, new Version(version));
        this.origin = new Origin(paths);
    }

    public Metadata getMetadata() { return metadata; }
    public Origin getOrigin() { return origin; }

    public record Metadata(String getId, Version getVersion) {}
    /**
     * Holds only the raw string; Fabric Loader's Version is also comparable.
     */
    public record Version(String getFriendlyString) {}
    public record Origin(List<Path> getPaths) {}
}
