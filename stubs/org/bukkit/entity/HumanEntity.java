// Stand-in for the Paper API (org.bukkit.entity.HumanEntity).
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;

public class HumanEntity extends LivingEntity {
    /** What the player was shown, in order: chat components and opened inventories; read by the stand-in server. */
    public final List<Object> seen = new ArrayList<>();
    /** The inventory open now, or null. */
    public Inventory openInventory;

    public HumanEntity(final EntityType type, final Location location, final UUID uniqueId) {
        super(type, location, uniqueId);
    }

    public void openInventory(final Inventory inventory) {
        this.openInventory = inventory;
        this.seen.add(inventory);
    }

    public void closeInventory() {
        this.openInventory = null;
    }
}
