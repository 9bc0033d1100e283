// Stand-in for Minecraft's player: profile, inventory and its menu, abilities, game mode, hands,
// attack charge, hunger and reach; it picks up the items it touches.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public int swings;
    private int attackStrengthTicker;

    protected Player(Level level, GameProfile profile) {
        super(level, 0.6F, 1.8F);
        this.profile = profile;
    }

    /**
     * Fixed here, while Minecraft lowers the eyes for crouching, swimming and gliding.
     */
    @Override
    public float getEyeHeight() { return 1.62F; }

    public GameProfile getGameProfile() { return profile; }
    @Override
    public Component getName() { return Component.literal(profile.name()); }
    public String getScoreboardName() { return profile.name(); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    /**
     * Empty here, while a Minecraft server sends the changed abilities to the client.
     */
    public void onUpdateAbilities() {}
    public FoodData getFoodData() { return foodData; }

    /** The player's game mode. */
    protected abstract GameType gameMode();

    @Override
    public boolean isSpectator() { return gameMode() == GameType.SPECTATOR; }
    public boolean isCreative() { return gameMode() == GameType.CREATIVE; }

    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }
    public ItemStack getOffhandItem() { return inventory.getItem(Inventory.SLOT_OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> getMainHandItem();
            case OFFHAND -> getOffhandItem();
            case FEET -> inventory.getItem(36);
            case LEGS -> inventory.getItem(37);
            case CHEST -> inventory.getItem(38);
            case HEAD -> inventory.getItem(39);
        };
    }

    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public void swing(InteractionHand hand) { swings++; }

    /** How charged the next attack is, 0 to 1; an attack speed of 4 charges it in 5 ticks. */
    public float getAttackStrengthScale(float partialTick) {
        // The 5-tick delay is fixed here; Minecraft derives it as 20 divided by the attack speed
        // attribute.
        return Mth.clamp((attackStrengthTicker + partialTick) / 5.0F, 0.0F, 1.0F);
    }

    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    /** No stand-in item needs a minimum charge to attack with. */
    public boolean cannotAttackWithItem(ItemStack stack, int ticks) { return false; }

    /**
     * Both ranges are fixed here, while Minecraft reads them from the player's interaction range
     * attributes.
     */
    public double entityInteractionRange() { return 3.0; }
    public double blockInteractionRange() { return 4.5; }

    public boolean isWithinEntityInteractionRange(Entity entity, double margin) {
        return isWithinEntityInteractionRange(entity.getBoundingBox(), margin);
    }

    public boolean isWithinEntityInteractionRange(AABB box, double margin) {
        double range = entityInteractionRange() + margin;
        return box.distanceToSqr(getEyePosition()) < range * range;
    }

    public boolean isWithinBlockInteractionRange(BlockPos pos, double margin) {
        double range = blockInteractionRange() + margin;
        return new AABB(pos).distanceToSqr(getEyePosition()) < range * range;
    }

    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
            // The whole entity goes once its stack is added here, while Minecraft can take part of
            // a stack and leave the rest lying.
            if (item.pickupDelay == 0 && inventory.add(item.getItem())) level().removeEntity(item.getId(), RemovalReason.DISCARDED);
        }
    }

    /** Eye to eye, with no block shape between. */
    public boolean hasLineOfSight(Entity other) {
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        return level().clip(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this))
                .getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }
}
