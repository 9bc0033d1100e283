/*
 * Holds the client's fixed identity strings, a logger named after the full name, and a helper that
 * builds identifiers in the client's own namespace.
 */
package dev.belnovan.v6;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compile-time identity for the client: mod-id, names and the shared logger.
 */
public final class Belnovan {

    /**
     * Fabric mod-id and resource namespace.
     */
    public static final String MOD_ID = "belnovan";

    public static final String NAME = "Belnovan";
    public static final String EDITION = "V6";
    public static final String FULL_NAME = NAME + " " + EDITION;

    /** Prefixed log stream: {@code Belnovan V6}. */
    public static final Logger LOGGER = LoggerFactory.getLogger(FULL_NAME);

    private Belnovan() {}

    /**
     * The key category and both HUD elements are registered through this, so they all share MOD_ID
     * as their namespace.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
