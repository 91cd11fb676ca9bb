// Stand-in for the Paper API (org.bukkit.enchantments.Enchantment): one registry entry.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public record Enchantment(NamespacedKey key) implements Keyed {
}
