// Stand-in for Minecraft's mouse button with its modifiers.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {}
