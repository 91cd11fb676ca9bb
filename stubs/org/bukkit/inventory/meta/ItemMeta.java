// Stand-in for the Paper API (org.bukkit.inventory.meta.ItemMeta).
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private boolean unbreakable;

    public Component displayName() {
        return this.displayName;
    }

    public void displayName(final Component displayName) {
        this.displayName = displayName;
    }

    public List<Component> lore() {
        return this.lore;
    }

    public void lore(final List<Component> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    public int getCustomModelData() {
        // Unset, this throws NullPointerException here; the server throws IllegalStateException.
        return this.customModelData;
    }

    public void setCustomModelData(final Integer data) {
        this.customModelData = data;
    }

    public boolean isUnbreakable() {
        return this.unbreakable;
    }

    public void setUnbreakable(final boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError(exception);
        }
    }
}
