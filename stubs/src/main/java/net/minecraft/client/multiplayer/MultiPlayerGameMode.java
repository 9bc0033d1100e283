// Stand-in for Minecraft's client game mode handler: the local player's game mode, and what the
// player does to the world. Each action is recorded with the hotbar slot selected at the time, and
// its outcome applied at once as the server would: blocks mined to air (dropping their item) and
// placed, end crystals set on obsidian or bedrock, container clicks moving stacks.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.PiercingWeapon;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private GameType localPlayerMode = GameType.SURVIVAL;
    private BlockPos destroyBlockPos;
    private float destroyProgress;
    private boolean isDestroying;
    private int carriedIndex;
    /** Stand-in: what the player did, in order. */
    public final List<Action> actions = new ArrayList<>();

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public GameType getPlayerMode() { return localPlayerMode; }

    public void setLocalMode(GameType mode) { localPlayerMode = mode; }

    public boolean isSpectator() { return localPlayerMode == GameType.SPECTATOR; }

    public void attack(Player player, Entity target) {
        ensureHasSentCarriedItem();
        // Only recorded, and the target takes no damage here; Minecraft also calls player.attack
        // and resets the ticker only when not spectating.
        record("attack", target, player, InteractionHand.MAIN_HAND);
        player.resetAttackStrengthTicker();
    }

    public void piercingAttack(PiercingWeapon weapon) {
        ensureHasSentCarriedItem();
        record("piercingAttack", weapon, minecraft.player, InteractionHand.MAIN_HAND);
        minecraft.player.resetAttackStrengthTicker();
    }

    /** Using the item on its own: an experience bottle is thrown; nothing else does anything. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        ensureHasSentCarriedItem();
        ItemStack stack = player.getItemInHand(hand);
        record("useItem", stack.getItem(), player, hand);
        if (!stack.is(Items.EXPERIENCE_BOTTLE)) return InteractionResult.PASS;
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    /** Using the item on a block: the block's own use first, then the item's (placing it). */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ensureHasSentCarriedItem();
        ItemStack stack = player.getItemInHand(hand);
        record("useItemOn", hit.getBlockPos(), player, hand);
        BlockState state = minecraft.level.getBlockState(hit.getBlockPos());
        // Sneaking doesn't skip the block's own use here, while in Minecraft sneaking with an item
        // in either hand goes straight to the item.
        InteractionResult result = state.useItemOn(stack, minecraft.level, player, hand, hit);
        if (result instanceof InteractionResult.Pass) result = state.useWithoutItem(minecraft.level, player, hit);
        if (result instanceof InteractionResult.Pass && !stack.isEmpty()) result = useOn(player, hand, stack, hit);
        return result;
    }

    private InteractionResult useOn(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        ClientLevel level = minecraft.level;
        BlockPos pos = hit.getBlockPos();
        if (stack.is(Items.END_CRYSTAL)) {
            BlockState base = level.getBlockState(pos);
            BlockPos above = pos.above();
            if (!base.is(Blocks.OBSIDIAN) && !base.is(Blocks.BEDROCK) || !level.isEmptyBlock(above)
                    || !level.getEntities(null, new AABB(above.getX(), above.getY(), above.getZ(), above.getX() + 1, above.getY() + 2, above.getZ() + 1)).isEmpty())
                return InteractionResult.FAIL;
            EndCrystal crystal = new EndCrystal(level, pos.getX() + 0.5, above.getY(), pos.getZ() + 0.5);
            crystal.setShowBottom(false);
            level.addEntity(crystal);
        } else {
            var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (!BuiltInRegistries.BLOCK.containsKey(id)) return InteractionResult.PASS;
            BlockPos at = new BlockPlaceContext(player, hand, stack, hit).getClickedPos();
            // Only replaceability and building-blocking entities are checked; Minecraft's block
            // items also check that the block survives there and place its placement state, not
            // the default state.
            if (!level.getBlockState(at).canBeReplaced() || !level.getEntities(null, new AABB(at), e -> e.blocksBuilding).isEmpty())
                return InteractionResult.FAIL;
            level.setBlock(at, BuiltInRegistries.BLOCK.getValue(id).defaultBlockState(), 11);
        }
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    /** Starts or goes on breaking a block by the held item's mining speed; true while it breaks one. */
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        ensureHasSentCarriedItem();
        ClientLevel level = minecraft.level;
        BlockState state = level.getBlockState(pos);
        float hardness = state.getDestroySpeed(level, pos);
        if (state.isAir() || hardness < 0) {
            isDestroying = false;
            return false;
        }
        // No delay follows a broken block here, while Minecraft waits five ticks before the next
        // block starts.
        if (!isDestroying || !pos.equals(destroyBlockPos)) {
            destroyBlockPos = pos.immutable();
            destroyProgress = 0;
            isDestroying = true;
        }
        ItemStack tool = minecraft.player.getMainHandItem();
        boolean harvests = !state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state);
        // Only the tool's own speed counts here; Minecraft also applies efficiency, haste, mining
        // fatigue and the underwater and airborne slowdowns, and breaks at once in creative mode.
        destroyProgress += hardness == 0 ? 1 : tool.getDestroySpeed(state) / hardness / (harvests ? 30 : 100);
        if (destroyProgress >= 1) {
            isDestroying = false;
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 11);
            Item drop = state.getBlock().asItem();
            if (harvests && drop != Items.AIR && !minecraft.player.getAbilities().instabuild)
                level.addEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, new ItemStack(drop)));
        }
        return true;
    }

    public boolean isDestroying() { return isDestroying; }

    public void stopDestroyBlock() {
        isDestroying = false;
        destroyProgress = 0;
    }

    /**
     * Does nothing here, while Minecraft stops the player using the item, releasing a drawn bow
     * for instance.
     */
    public void releaseUsingItem(Player player) {}

    /** A click in the open menu, applied by the menu. */
    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        actions.add(new Action("click " + input + " " + button, slot, player.getInventory().getSelectedSlot(), Items.AIR));
        if (player.containerMenu.containerId == containerId) player.containerMenu.clicked(slot, button, input, player);
    }

    /** Tells the server which hotbar slot is selected, when it changed. */
    private void ensureHasSentCarriedItem() {
        int selected = minecraft.player.getInventory().getSelectedSlot();
        if (selected == carriedIndex) return;
        carriedIndex = selected;
        actions.add(new Action("carried", selected, selected, minecraft.player.getMainHandItem().getItem()));
    }

    private void record(String kind, Object target, Player player, InteractionHand hand) {
        actions.add(new Action(kind, target, player.getInventory().getSelectedSlot(), player.getItemInHand(hand).getItem()));
    }

    /** Stand-in: an action, what it was done to, the selected slot and the item in the hand used. */
    public record Action(String kind, Object target, int slot, Item item) {}
}
