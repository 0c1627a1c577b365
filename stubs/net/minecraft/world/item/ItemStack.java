// Stand-in for Minecraft 1.20.1 (the host, not served here): what a hand holds.
package net.minecraft.world.item;

import org.jetbrains.annotations.Nullable;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    @Nullable private final Item item;

    public ItemStack(@Nullable Item item) { this.item = item; }

    @Nullable public Item getItem() { return item; }

    public boolean m_150930_(Item item) { return this.item == item; }
}
