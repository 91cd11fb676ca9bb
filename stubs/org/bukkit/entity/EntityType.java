// Stand-in for the Paper API (org.bukkit.entity.EntityType).
package org.bukkit.entity;

public enum EntityType {
    VILLAGER, WANDERING_TRADER, ZOMBIE, SKELETON, CREEPER, WITCH, PILLAGER, IRON_GOLEM, ALLAY, PIG, COW, SHEEP, CHICKEN,
    WOLF, CAT, FOX, ARMOR_STAND, PLAYER, TEXT_DISPLAY;

    public boolean isAlive() {
        return this != TEXT_DISPLAY;
    }

    public boolean isSpawnable() {
        return this != PLAYER;
    }
}
