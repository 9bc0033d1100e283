// Stand-in for Fabric API's packet sender (the mod only receives it).
package net.fabricmc.fabric.api.networking.v1;

/**
 * Fabric API's sender also sends packets; this one has no methods.
 */
public interface PacketSender {}
