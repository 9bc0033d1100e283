// Stand-in for Minecraft's item tags the mod reads.
package net.minecraft.tags;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class ItemTags {
    /**
     * Only the diamond sword is in this tag here; Minecraft's lists every sword.
     */
    public static final TagKey<Item> SWORDS = TagKey.of("swords", Items.DIAMOND_SWORD);

    private ItemTags() {}
}
