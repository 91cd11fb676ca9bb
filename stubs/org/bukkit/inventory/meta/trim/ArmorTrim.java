// Stand-in for the Paper API (org.bukkit.inventory.meta.trim.ArmorTrim).
package org.bukkit.inventory.meta.trim;

public record ArmorTrim(TrimMaterial material, TrimPattern pattern) {
}
