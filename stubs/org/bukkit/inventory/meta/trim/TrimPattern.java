// Stand-in for the Paper API (org.bukkit.inventory.meta.trim.TrimPattern): one registry entry.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public record TrimPattern(NamespacedKey key) implements Keyed {
}
