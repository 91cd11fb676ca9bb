// Stand-in for the Paper API (org.bukkit.inventory.meta.ArmorMeta).
package org.bukkit.inventory.meta;

import org.bukkit.inventory.meta.trim.ArmorTrim;

public class ArmorMeta extends ItemMeta {
    private ArmorTrim trim;

    public ArmorTrim getTrim() {
        return this.trim;
    }

    public void setTrim(final ArmorTrim trim) {
        this.trim = trim;
    }
}
