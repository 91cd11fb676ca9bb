// Stand-in for the Paper API (org.bukkit.entity.Display).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Display extends Entity {
    private Billboard billboard = Billboard.FIXED;

    public Display(final EntityType type, final Location location) {
        super(type, location, UUID.randomUUID());
    }

    public void setBillboard(final Billboard billboard) {
        this.billboard = billboard;
    }

    @Override
    public String toString() {
        return super.toString() + " billboard=" + this.billboard;
    }

    public enum Billboard {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }
}
