// Stand-in for the Paper API (org.bukkit.inventory.meta.LeatherArmorMeta); as on the server, leather armour meta is armour meta too.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public class LeatherArmorMeta extends ArmorMeta {
    private Color color;

    public Color getColor() {
        return this.color;
    }

    public void setColor(final Color color) {
        this.color = color;
    }
}
