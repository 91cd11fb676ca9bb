// Stand-in for the Paper API (org.bukkit.inventory.Inventory).
package org.bukkit.inventory;

public class Inventory {
    /** The title its view shows. */
    public final String title;
    private final InventoryHolder holder;
    private final ItemStack[] items;

    public Inventory(final InventoryHolder holder, final int size, final String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return this.holder;
    }

    public int getSize() {
        return this.items.length;
    }

    public ItemStack getItem(final int slot) {
        return this.items[slot];
    }

    public void setItem(final int slot, final ItemStack item) {
        this.items[slot] = item;
    }
}
