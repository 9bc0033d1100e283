// Stand-in for Minecraft's chunk ticket types.
package net.minecraft.server.level;

public final class TicketType {
    public static final TicketType PLAYER_SPAWN = new TicketType();

    private TicketType() {}
}
