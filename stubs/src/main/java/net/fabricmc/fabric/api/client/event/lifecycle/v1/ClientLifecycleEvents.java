// Stand-in for Fabric API: the stand-in game fires these at the real points.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>();

    private ClientLifecycleEvents() {}

    @FunctionalInterface
    public interface ClientStopping { void onClientStopping(Minecraft client); }
}
