/*
 * Watches the player's item use through the before and after hooks to notice a respawn anchor
 * placed where anchors do not work. It then drives a step machine over that anchor: charge it with
 * hotbar glowstone, optionally place a glowstone shield, click it with a non-glowstone item, then
 * wait in BLAST while the camera turns back. tick runs the due step each game tick and onFrame
 * advances the camera turn each frame; both pause while a screen is open. The static placing and
 * acting fields carry state between the hooks and keep the module's own clicks from starting a new
 * cycle.
 */
package dev.belnovan.v6.module.impl.combat;

import dev.belnovan.v6.gui.Notifications;
import dev.belnovan.v6.gui.Theme;
import dev.belnovan.v6.module.Category;
import dev.belnovan.v6.module.Module;
import dev.belnovan.v6.module.ModuleManager;
import dev.belnovan.v6.setting.BoolSetting;
import dev.belnovan.v6.setting.NumberSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Charges, shields and blows up the respawn anchors the player places where anchors don't work.
 */
public final class AutoAnchor extends Module {

	/**
	 * IDLE means no cycle. Steps run CHARGE, then SHIELD if enabled, then EXPLODE, then BLAST,
	 * then IDLE; abort may jump straight to BLAST so the camera turns home first.
	 */
	private enum Step {IDLE, CHARGE, SHIELD, EXPLODE, BLAST}

	private final NumberSetting speed = add(Speed.setting());
	private final NumberSetting chargeDelay = add(new NumberSetting("Charge Delay", 50, 0, 500, 10, " ms"));
	private final BoolSetting shield = add(new BoolSetting("Shield", true));
	private final NumberSetting shieldDelay = add(new NumberSetting("Shield Delay", 50, 0, 500, 10, " ms"));
	private final NumberSetting explodeDelay = add(new NumberSetting("Explode Delay", 50, 0, 500, 10, " ms"));
	private final NumberSetting lookTime = add(new NumberSetting("Look Time", 120, 0, 500, 10, " ms"));
	private final NumberSetting random = add(new NumberSetting("Random", 25, 0, 200, 5, " ms"));

	/**
	 * Latest point, after the exploding click, at which BLAST ends even if the anchor block is
	 * still there, provided the camera turn is done.
	 */
	private static final long BLAST_WAIT_MS = 500;
	//How long a GUI may stay open mid-cycle before the cycle is given up.
	private static final long MENU_WAIT_MS = 2000;

	//Set while the module clicks itself, so the use hooks ignore its own clicks.
	private static boolean acting;
	/**
	 * Clicked position found by beforeUseItemOn, read and cleared by afterUseItemOn; null when the
	 * held item was not an anchor.
	 */
	private static @Nullable BlockPos placing;

	private Step step = Step.IDLE;
	private @Nullable BlockPos anchor;
	/**
	 * Hotbar slot selected when the cycle began; explode and finish switch back to it.
	 */
	private int homeSlot;
	private final CameraTurn camera = new CameraTurn();
	/**
	 * Time from now() at which a non-BLAST step may run; run returns early until then.
	 */
	private long dueAt;
	private long blastBy;
	/**
	 * Click point kept across calls while the camera turns toward it; cleared after each step so
	 * the next step picks its own.
	 */
	private Clicks.@Nullable Target target;
	//When a GUI was found open mid-cycle, or -1.
	private long pausedSince = -1;

	public AutoAnchor() {
		super("Auto Anchor", "Charges, shields and blows up the anchors you place", Category.COMBAT);
		shieldDelay.visibleWhen(shield::enabled);
		shieldDelay.indent();
	}

	/**
	 * Yields the instance only while enabled, so every static hook does nothing when the module is
	 * off or not registered.
	 */
	private static @Nullable AutoAnchor active() {
		AutoAnchor module = ModuleManager.INSTANCE.get(AutoAnchor.class);
		return module != null && module.isEnabled() ? module : null;
	}

	@Override
	protected void onDisable() {
		// finish accepts a null player, which can happen when the module is disabled without a
		// world.
		finish(Minecraft.getInstance().player);
	}

	/// Called around the player using an item on a block, to catch anchors being placed.

	public static void beforeUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
		// Cleared first so a stale position from an earlier use never reaches afterUseItemOn.
		placing = null;
		AutoAnchor module = active();
		if (acting || module == null) return;

		ItemStack stack = player.getItemInHand(hand);
		if (stack.is(Items.RESPAWN_ANCHOR))
			placing = new BlockPlaceContext(player, hand, stack, hit).getClickedPos();
	}

	public static void afterUseItemOn(LocalPlayer player, InteractionResult result) {
		BlockPos pos = placing;
		placing = null;
		AutoAnchor module = active();
		Minecraft mc = Minecraft.getInstance();
		if (acting || module == null || pos == null) return;

		// Starts only when the use succeeded and the clicked position now holds an anchor, so a
		// failed placement leaves no cycle.
		if (result instanceof InteractionResult.Success && mc.level != null && mc.level.getBlockState(pos).is(Blocks.RESPAWN_ANCHOR))
			module.start(mc, player, pos);
	}

	public static void tick(Minecraft mc) {
		AutoAnchor module = active();
		if (module != null && module.step != Step.IDLE) module.run(mc);
	}

	public static void onFrame() {
		AutoAnchor module = active();
		if (module == null || module.step == Step.IDLE) return;

		Minecraft mc = Minecraft.getInstance();
		if (mc.gui.screen() != null) {
			// Only records when the pause began; run clears pausedSince once it next runs with no
			// screen open.
			if (module.pausedSince < 0) module.pausedSince = now();
			return;
		}
		//Advance the camera turn each frame unless paused.
		if (module.camera.turning() && module.pausedSince < 0)
			if (mc.player == null)
				module.camera.stop();
			else
				module.camera.frame(mc.player);
	}

	/// Whether a cycle is in progress.
	public static boolean busy() {
		AutoAnchor module = active();
		return module != null && module.step != Step.IDLE;
	}

	/// Begins a cycle on a freshly placed anchor, if anchors don't work here and there's glowstone in the hotbar.
	private void start(Minecraft mc, LocalPlayer player, BlockPos pos) {
		// Skips when a cycle is already running or when anchors work at this position. Only an
		// explicit TRUE counts as working, so a missing value lets the cycle start.
		if (step != Step.IDLE || Boolean.TRUE.equals(mc.level.environmentAttributes().getValue(EnvironmentAttributes.RESPAWN_ANCHOR_WORKS, pos))) return;

		if (glowstoneSlot(player) < 0) {
			Notifications.show("Auto Anchor", "No glowstone in your hotbar", Theme.ACCENT, true);
			return;
		}

		anchor = pos;
		// The slot and camera home are saved before anything moves. run is called at once so a
		// zero delay acts in this same call.
		homeSlot = player.getInventory().getSelectedSlot();
		camera.home(player);
		target = null;
		next(Step.CHARGE, chargeDelay);
		run(mc);
	}

	/// Runs the due step, up to four times per call while each step moves on at once.
	private void run(Minecraft mc) {
		LocalPlayer player = mc.player;
		// The cap of four lets steps that each return true chain in one call. For example, CHARGE
		// on an already charged anchor, then SHIELD with no free spot, then EXPLODE. A false
		// return stops the loop until the next tick.
		for (int i = 0; i < 4 && step != Step.IDLE; i++) {
			if (player == null || mc.level == null || mc.gameMode == null || !player.isAlive() || player.isSpectator()) {
				finish(player);
				return;
			}
			if (mc.gui.screen() != null) {
				//Paused while a screen is open.
				if (pausedSince < 0) pausedSince = now();
				return;
			}
			// Back from a pause. One longer than MENU_WAIT_MS, e.g. 2500 ms, aborts; a shorter one
			// resumes the camera turn with a fresh look time.
			if (pausedSince >= 0) {
				long away = now() - pausedSince;
				pausedSince = -1;
				if (away > MENU_WAIT_MS) {
					abort(player);
					return;
				}
				camera.resume(player, delay(lookTime));
			}
			//Give up if the anchor is gone or out of reach, except while blasting.
			if (step != Step.BLAST && (!mc.level.getBlockState(anchor).is(Blocks.RESPAWN_ANCHOR) || !player.isWithinBlockInteractionRange(anchor, 0))) {
				abort(player);
				return;
			}

			// BLAST ignores dueAt; its own limit is blastBy.
			if (step != Step.BLAST && now() < dueAt) return;

			boolean moved = switch (step) {
				case CHARGE -> charge(mc, player);
				case SHIELD -> placeShield(mc, player);
				case EXPLODE -> explode(mc, player);
				case BLAST -> blast(mc, player);
				case IDLE -> false;
			};
			if (!moved) return;
		}
	}

	/// Charges the anchor with glowstone unless it already holds a charge.
	private boolean charge(Minecraft mc, LocalPlayer player) {
		int slot = glowstoneSlot(player);
		if (slot < 0) {
			Notifications.show("Auto Anchor", "No glowstone in your hotbar", Theme.ACCENT, true);
			abort(player);
			return false;
		}

		// An anchor that already holds a charge needs no click and just moves on.
		if (charges(mc.level, anchor) == 0) {
			if (target == null) {
				target = anchorTarget(mc.level, player);
				if (target == null) {
					abort(player);
					return false;
				}
			}
			player.getInventory().setSelectedSlot(slot);

			var aimed = aim(mc, player, target);
			// Still turning: return false so run stops, and retry next tick with the same target.
			if (aimed == CameraTurn.Aim.TURNING) return false;
			if (aimed == CameraTurn.Aim.BLOCKED) {
				abort(player);
				return false;
			}
			click(mc, player);
		}
		target = null;

		//Still empty means the click didn't charge it.
		if (charges(mc.level, anchor) == 0) {
			abort(player);
			return false;
		}
		if (shield.enabled()) next(Step.SHIELD, shieldDelay);
		else next(Step.EXPLODE, explodeDelay);
		return true;
	}

	/// Places glowstone beside the anchor on the player's side as a shield; moves on to exploding either way.
	private boolean placeShield(Minecraft mc, LocalPlayer player) {
		int slot = glowstoneSlot(player);
		// The shield spot is chosen once and reused while the camera turns.
		if (target == null && slot >= 0) target = shieldTarget(mc.level, player, anchor);

		// With no free spot or no glowstone the shield is skipped; this step never aborts.
		if (target == null || slot < 0) {
			target = null;
			next(Step.EXPLODE, explodeDelay);
			return true;
		}
		player.getInventory().setSelectedSlot(slot);

		var aimed = aim(mc, player, target);
		if (aimed == CameraTurn.Aim.TURNING) return false;
		// Unlike charge and explode, BLOCKED here only skips the click.
		if (aimed == CameraTurn.Aim.ON) click(mc, player);

		target = null;
		next(Step.EXPLODE, explodeDelay);
		return true;
	}

	/// Switches back to the home slot, or any slot without glowstone, and clicks the anchor to blow it up.
	private boolean explode(Minecraft mc, LocalPlayer player) {
		Inventory inventory = player.getInventory();
		inventory.setSelectedSlot(homeSlot);

		//Glowstone in hand would charge the anchor instead of exploding it.
		if (isGlowstone(player.getMainHandItem())) {
			// free stays -1 while slot i holds glowstone and becomes i at the first slot without
			// it, which ends the loop. With glowstone in slots 0 and 1 only, free becomes 2; nine
			// glowstone slots abort.
			int free = -1;
			for (int i = 0; i < 9 && free < 0; i++)
				free = isGlowstone(inventory.getItem(i)) ? -1 : i;
			if (free < 0) {
				abort(player);
				return false;
			}
			inventory.setSelectedSlot(free);
		}
		if (isGlowstone(player.getOffhandItem())) {
			Notifications.show("Auto Anchor", "Glowstone in your offhand stops it blowing up", Theme.ACCENT, true);
			abort(player);
			return false;
		}

		if (target == null) {
			target = anchorTarget(mc.level, player);
			if (target == null) {
				abort(player);
				return false;
			}
		}

		var aimed = aim(mc, player, target);
		if (aimed == CameraTurn.Aim.TURNING) return false;
		if (aimed == CameraTurn.Aim.BLOCKED) {
			abort(player);
			return false;
		}
		click(mc, player);

		target = null;
		// Set directly rather than through next, since BLAST does not use dueAt.
		step = Step.BLAST;
		//Give the anchor a while to go off.
		blastBy = now() + BLAST_WAIT_MS;
		// Starts the turn that blast waits on before it can finish.
		camera.start(player, null, delay(lookTime));
		return true;
	}

	/// Turns the camera back home, then ends the cycle once the anchor is gone or the wait is over.
	private boolean blast(Minecraft mc, LocalPlayer player) {
		if (camera.turning() && camera.timeUp()) camera.settle(player);
		// Always returns false, so run never chains past this step.
		if (!camera.turning() && (now() >= blastBy || !mc.level.getBlockState(anchor).is(Blocks.RESPAWN_ANCHOR)))
			finish(player);
		return false;
	}

	/// Turns the camera toward the target's point.
	private CameraTurn.Aim aim(Minecraft mc, LocalPlayer player, Clicks.Target target) {
		// The supplier lets CameraTurn check whether the target is really under the crosshair. The
		// look time is drawn fresh on each call.
		return camera.aim(mc, player, target.point(), () -> Clicks.on(mc, target), delay(lookTime));
	}

	/// Gives up on the cycle, turning the camera back home first if it was moved.
	private void abort(LocalPlayer player) {
		target = null;
		// If the camera never moved, end at once. Otherwise go through BLAST with blastBy already
		// passed, so the cycle ends as soon as the turn back completes.
		if (!camera.turned()) {
			finish(player);
			return;
		}

		step = Step.BLAST;
		blastBy = now();
		camera.start(player, null, delay(lookTime));
	}

	private void next(Step to, NumberSetting delay) {
		step = to;
		// For example, a 50 ms setting with Random 25 waits 50 to 75 ms before Speed scaling.
		dueAt = now() + delay(delay);
	}

	private void finish(@Nullable LocalPlayer player) {
		// The slot is restored only if a cycle was running, so calling this while idle leaves the
		// player's selection alone.
		if (step != Step.IDLE && player != null) player.getInventory().setSelectedSlot(homeSlot);
		step = Step.IDLE;
		anchor = null;
		target = null;
		camera.stop();
		pausedSince = -1;
	}

	/// Right-clicks with the acting flag set, so the use hooks ignore it.
	private static void click(Minecraft mc, LocalPlayer player) {
		acting = true;
		// finally clears acting even if the click throws; a stuck flag would make the hooks ignore
		// every later placement.
		try {
			Clicks.rightClick(mc, player);
		} finally {
			acting = false;
		}
	}

	/**
	 * Among the anchor points the player can see, picks the one whose direction has the largest
	 * cosine with the view vector, i.e. the smallest turn. bestDot starts at -2, below any cosine,
	 * so any visible point beats none. Returns null when no point is visible.
	 */
	private Clicks.@Nullable Target anchorTarget(ClientLevel level, LocalPlayer player) {
		Vec3 eye = player.getEyePosition();
		Vec3 view = player.getViewVector(1);
		Clicks.Target best = null;
		double bestDot = -2;
		//The visible point closest to where the player is looking.
		for (Vec3 point : anchorPoints(anchor)) {
			if (!Clicks.sees(level, player, point, anchor, null, null)) continue;

			double dot = point.subtract(eye).normalize().dot(view);
			if (dot > bestDot) {
				bestDot = dot;
				best = new Clicks.Target(anchor, null, null, point);
			}
		}
		return best;
	}

	/// Points on the top face, the side faces and the bottom of the block.
	private static List<Vec3> anchorPoints(BlockPos pos) {
		List<Vec3> points = new ArrayList<>();
		double x = pos.getX(), y = pos.getY(), z = pos.getZ();
		// Five points on the top face at y + 1: the centre and four points 0.2 off it.
		for (double[] offset : new double[][]{{0.5, 0.5}, {0.3, 0.5}, {0.7, 0.5}, {0.5, 0.3}, {0.5, 0.7}})
			points.add(new Vec3(x + offset[0], y + 1, z + offset[1]));
		// Two heights on each of the four side faces. For EAST that gives x + 1, z + 0.5, at y +
		// 0.5 and y + 0.85.
		for (Direction side : Direction.Plane.HORIZONTAL)
			for (double height : new double[]{0.5, 0.85})
				points.add(new Vec3(x + 0.5 + side.getStepX() * 0.5, y + height, z + 0.5 + side.getStepZ() * 0.5));
		// The bottom-face centre, making fourteen points in all.
		points.add(new Vec3(x + 0.5, y, z + 0.5));
		return points;
	}

	private static Clicks.@Nullable Target shieldTarget(ClientLevel level, LocalPlayer player, BlockPos anchor) {
		BlockPos against = shieldSpot(level, player, anchor);
		return against == null ? null : Clicks.placeAgainst(level, player, against, anchor);
	}

	/// The block beside the anchor on the side nearest the player, if it's free.
	private static @Nullable BlockPos shieldSpot(ClientLevel level, LocalPlayer player, BlockPos anchor) {
		// Horizontal offset of the player's position from the anchor's centre.
		double dx = player.getX() - (anchor.getX() + 0.5);
		double dz = player.getZ() - (anchor.getZ() + 0.5);
		//Too close to the anchor's centre to tell which side the player is on.
		if (dx * dx + dz * dz < 0.25) return null;

		// Nearest horizontal side; dx = 3, dz = -1 picks EAST.
		BlockPos spot = anchor.relative(Direction.getApproximateNearest(dx, 0, dz));
		//It must be replaceable and not overlap the player.
		return level.getBlockState(spot).canBeReplaced() && !player.getBoundingBox().intersects(new AABB(spot)) ? spot : null;
	}

	private static int charges(ClientLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// A non-anchor counts as zero charges, so charge aborts if the anchor vanished.
		return state.is(Blocks.RESPAWN_ANCHOR) ? state.getValue(RespawnAnchorBlock.CHARGE) : 0;
	}

	/// The first hotbar slot holding glowstone, or -1.
	private static int glowstoneSlot(LocalPlayer player) {
		Inventory inventory = player.getInventory();
		for (int i = 0; i < 9; i++)
			if (isGlowstone(inventory.getItem(i))) return i;
		return -1;
	}

	private static boolean isGlowstone(ItemStack stack) {
		return stack.is(Items.GLOWSTONE);
	}

	/// The setting's delay plus a random extra up to the Random setting, scaled by Speed.
	private long delay(NumberSetting setting) {
		int spread = random.getInt();
		// nextInt(spread + 1) adds 0 to spread inclusive; e.g. 50 plus up to 25 extra.
		int wait = setting.getInt() + (spread > 0 ? ThreadLocalRandom.current().nextInt(spread + 1) : 0);
		return Math.round(Speed.time(speed, wait));
	}

	private static long now() {
		// Monotonic milliseconds; only differences between calls are meaningful, not the absolute
		// value.
		return System.nanoTime() / 1_000_000;
	}
}
