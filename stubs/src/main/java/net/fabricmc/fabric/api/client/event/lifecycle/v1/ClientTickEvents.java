// Stand-in for Fabric API: the stand-in game fires these at the real points.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<StartTick> START_CLIENT_TICK = new Event<>();
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>();

    private ClientTickEvents() {}

    @FunctionalInterface
    public interface StartTick { void onStartTick(Minecraft client); }

    @FunctionalInterface
    public interface EndTick { void onEndTick(Minecraft client); }
}
