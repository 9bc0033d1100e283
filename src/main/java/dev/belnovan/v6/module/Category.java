package dev.belnovan.v6.module;

import dev.belnovan.v6.Belnovan;

import net.minecraft.resources.Identifier;

public enum Category {
    COMBAT("Combat", "combat"),
    MOVEMENT("Movement", "movement"),
    RENDER("Render", "render"),
    PLAYER("Player", "player"),
    WORLD("World", "world"),
    CLIENT("Client", "client");

    private final String displayName;
    private final Identifier icon;

    Category(String displayName, String icon) {
        this.displayName = displayName;
        this.icon = Belnovan.id("textures/gui/icon/" + icon + ".png");
    }

    public String displayName() {
        return displayName;
    }

    /** Category tab icon texture. */
    public Identifier icon() {
        return icon;
    }
}
