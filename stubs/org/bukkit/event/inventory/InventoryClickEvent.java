// Stand-in for the Paper API (org.bukkit.event.inventory.InventoryClickEvent).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {
    private final HumanEntity whoClicked;
    private final Inventory inventory;
    private final int rawSlot;
    /**
     * Only stored: nothing here reads it back, where in Bukkit a cancelled click does not move the
     * item.
     */
    private boolean cancelled;

    public InventoryClickEvent(final HumanEntity whoClicked, final Inventory inventory, final int rawSlot) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() {
        return this.whoClicked;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public int getRawSlot() {
        return this.rawSlot;
    }

    public void setCancelled(final boolean cancelled) {
        this.cancelled = cancelled;
    }
}
