// Stand-in for Minecraft's attribute modifier.
package net.minecraft.world.entity.ai.attributes;

public record AttributeModifier(double amount, Operation operation) {
    /**
     * Only the adding operation exists here; Minecraft also has two multiplying ones.
     */
    public enum Operation { ADD_VALUE }
}
