package dev.belnovan.v6.module.impl.world.autopilot;

import it.unimi.dsi.fastutil.objects.Reference2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Picks the hotbar slot that mines a block fastest and estimates how many ticks it takes.
 *
 * <p>Breaking speed is the tool's strength against the block, plus Efficiency {@code ^2 + 1}, times
 * haste, mining fatigue and the break speed attribute - and slower still for a tool that cannot
 * harvest the drop.
 *
 * <p>Tools nearly out of durability are left out.
 */
final class Tools {

	/** Extra ticks added to each break. */
	static final int PAUSE = 5;

	/** A damageable tool needs more uses left than this to be taken. */
	private static final int SPARE_USES = 3;

	private final LocalPlayer player;
	/**
	 * Null when the registry has no Efficiency entry, and then no Efficiency bonus is ever added.
	 */
	private final @Nullable Holder<Enchantment> efficiency;

	/** Everything that is not the block and not the tool: haste, fatigue and the break speed attribute. */
	private final double common;

	private final Reference2DoubleOpenHashMap<BlockState> ticks = new Reference2DoubleOpenHashMap<>();
	private final Reference2IntOpenHashMap<BlockState> slots = new Reference2IntOpenHashMap<>();

	Tools(LocalPlayer player) {
		this.player = player;

		HolderGetter<Enchantment> enchantments = player.registryAccess()
				.lookupOrThrow(Registries.ENCHANTMENT);

		this.efficiency = enchantments.get(Enchantments.EFFICIENCY).orElse(null);

		double c = 1.0;

		if (MobEffectUtil.hasDigSpeed(player)) {
			// Each haste level adds 20%: amplifier 1 gives 1 + 2 × 0.2 = 1.4.
			c *= 1.0 + (MobEffectUtil.getDigSpeedAmplification(player) + 1) * 0.2;
		}

		if (player.hasEffect(MobEffects.MINING_FATIGUE)) {
			// Amplifiers 0, 1 and 2 have their own factors; every higher amplifier uses 0.00081.
			c *= switch (player.getEffect(MobEffects.MINING_FATIGUE).getAmplifier()) {
				case 0 -> 0.3;
				case 1 -> 0.09;
				case 2 -> 0.0027;
				default -> 0.00081;
			};
		}

		c *= player.getAttributeValue(Attributes.BLOCK_BREAK_SPEED);

		// Taken once here, so effects gained or lost later are only seen by a new Tools.
		this.common = c;

		// -1 can mean unknown because every stored tick count is at least 1 + PAUSE.
		this.ticks.defaultReturnValue(-1.0);
		// -2 means unknown because -1 is a real answer: no slot can break the block.
		this.slots.defaultReturnValue(-2);
	}

	/** How many ticks one dig would take with the best tool on hand. */
	double ticks(BlockState state, BlockGetter level, BlockPos pos) {
		double cached = this.ticks.getDouble(state);

		if (cached >= 0.0) {
			return cached;
		}

		this.choose(state, level, pos);
		return this.ticks.getDouble(state);
	}

	/** The slot that digs it fastest. */
	int slot(BlockState state, BlockGetter level, BlockPos pos) {
		int cached = this.slots.getInt(state);

		if (cached != -2) {
			return cached;
		}

		this.choose(state, level, pos);
		return this.slots.getInt(state);
	}

	/**
	 * The slot that mines the block and keeps its drop, or {@code -1} when no usable hotbar tool
	 * harvests it. Blocks that drop anyway, and creative mode, take the fastest slot.
	 */
	int harvestSlot(BlockState state, BlockGetter level, BlockPos pos) {
		if (!state.requiresCorrectToolForDrops() || this.player.getAbilities().instabuild) {
			return this.slot(state, level, pos);
		}

		float hardness = state.getDestroySpeed(level, pos);

		// Negative hardness means the block cannot be broken.
		if (hardness < 0.0F) {
			return -1;
		}

		Inventory inventory = this.player.getInventory();

		int best = -1;
		double bestProgress = -1.0;

		for (int i = 0; i < 9; i++) {
			ItemStack stack = inventory.getItem(i);

			// Here worn tools are skipped outright rather than scored as a bare hand.
			if (stack.isEmpty() || !usable(stack) || !stack.isCorrectToolForDrops(state)) {
				continue;
			}

			double progress = progress(stack, state, hardness);

			// Within 1e-9, the selected slot wins a tie, otherwise the lowest slot does.
			if (progress > bestProgress + 1.0e-9 || (i == inventory.getSelectedSlot() && progress >= bestProgress - 1.0e-9)) {
				bestProgress = progress;
				best = i;
			}
		}

		return best;
	}

	/** Whether any usable hotbar slot takes the block with its drop. */
	boolean canHarvest(BlockState state) {
		if (!state.requiresCorrectToolForDrops() || this.player.getAbilities().instabuild) {
			return true;
		}

		Inventory inventory = this.player.getInventory();

		for (int i = 0; i < 9; i++) {
			ItemStack stack = inventory.getItem(i);

			if (!stack.isEmpty() && usable(stack) && stack.isCorrectToolForDrops(state)) {
				return true;
			}
		}

		return false;
	}

	private void choose(BlockState state, BlockGetter level, BlockPos pos) {
		float hardness = state.getDestroySpeed(level, pos);

		if (hardness < 0.0F) {
			this.ticks.put(state, Terrain.NO);
			this.slots.put(state, -1);
			return;
		}

		Inventory inventory = this.player.getInventory();
		int selected = inventory.getSelectedSlot();

		// Both cases break in one tick, so the estimate is 1 + PAUSE = 6.
		if (this.player.getAbilities().instabuild || hardness == 0.0F) {
			// Breaks at once: keep the held item unless it refuses to break the block.
			int slot = selected;

			if (!inventory.getItem(selected).canDestroyBlock(state, this.player.level(), pos, this.player)) {
				for (int i = 0; i < 9; i++) {
					if (inventory.getItem(i).canDestroyBlock(state, this.player.level(), pos, this.player)) {
						slot = i;
						break;
					}
				}
			}

			this.ticks.put(state, 1.0 + PAUSE);
			this.slots.put(state, slot);
			return;
		}

		int best = selected;
		double bestProgress = -1.0;

		for (int i = 0; i < 9; i++) {
			ItemStack stack = inventory.getItem(i);
			double progress = usable(stack) ? this.progress(stack, state, hardness) : this.progress(ItemStack.EMPTY, state, hardness);

			// Among equally fast slots, keep the selected one, else the lowest.
			if (progress > bestProgress + 1.0e-9 || (i == selected && progress >= bestProgress - 1.0e-9)) {
				bestProgress = progress;
				best = i;
			}
		}

		// A worn-out tool was scored as a bare hand; dig with the first slot that has no durability
		// instead, so the tool is not spent.
		if (!usable(inventory.getItem(best))) {
			for (int i = 0; i < 9; i++) {
				if (!inventory.getItem(i).isDamageableItem()) {
					best = i;
					break;
				}
			}
		}

		// Whole ticks, at least one.
		double t = bestProgress >= 1.0 ? 1.0 : Math.ceil(1.0 / Math.max(bestProgress, 1.0e-6));

		this.ticks.put(state, Math.min(Terrain.NO, t + PAUSE));
		this.slots.put(state, best);
	}

	/** Fraction of a block dug per tick with this stack. */
	private double progress(ItemStack stack, BlockState state, float hardness) {
		double speed = stack.getDestroySpeed(state);

		// Efficiency only helps a tool already faster than a hand; level 3 adds 3 × 3 + 1 = 10.
		if (speed > 1.0 && this.efficiency != null) {
			int level = EnchantmentHelper.getItemEnchantmentLevel(this.efficiency, stack);

			if (level > 0) {
				speed += level * level + 1;
			}
		}

		speed *= this.common;

		boolean correct = !state.requiresCorrectToolForDrops() || stack.isCorrectToolForDrops(state);

		// A tool of speed 8 with the right tier, on hardness 1.5, digs 8 / 1.5 / 30 ≈ 0.178 per
		// tick, which rounds up to 6 ticks.
		return speed / hardness / (correct ? 30.0 : 100.0);
	}

	/** A tool that still has more than {@link #SPARE_USES} uses in it, or one without durability. */
	static boolean usable(ItemStack stack) {
		// With 250 maximum uses and 246 damage, 4 uses are left and the tool is usable; at 247
		// damage it is not.
		return !stack.isDamageableItem() || stack.getMaxDamage() - stack.getDamageValue() > SPARE_USES;
	}
}
