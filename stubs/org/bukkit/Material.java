// Stand-in for the Paper API (org.bukkit.Material): the materials the plug-in and its item files name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIAMOND, DIAMOND_SWORD, PLAYER_HEAD, REDSTONE, EMERALD, ENDER_PEARL, COMPASS, NOTE_BLOCK, MAP, ENDER_EYE,
    ARMOR_STAND, FEATHER, NAME_TAG, PAPER, BARRIER, GLOW_INK_SAC, ANVIL, LIME_DYE, GRAY_STAINED_GLASS_PANE, TURTLE_HELMET,
    LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    CHAINMAIL_HELMET, CHAINMAIL_CHESTPLATE, CHAINMAIL_LEGGINGS, CHAINMAIL_BOOTS,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    GOLDEN_HELMET, GOLDEN_CHESTPLATE, GOLDEN_LEGGINGS, GOLDEN_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS;

    public boolean isAir() {
        return this == AIR;
    }

    /**
     * Bukkit strips only a lower-case minecraft: prefix; this stub strips any case.
     */
    public static Material matchMaterial(final String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_").replaceAll("\\W", ""));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
