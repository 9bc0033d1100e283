package dev.belnovan.v6.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenInvoker {

	@Accessor("leftPos")
	int belnovan$leftPos();

	@Accessor("topPos")
	int belnovan$topPos();

	@Invoker("slotClicked")
	void belnovan$slotClicked(Slot slot, int slotId, int button, ContainerInput clickType);
}
