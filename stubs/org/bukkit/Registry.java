// Stand-in for the Paper API (org.bukkit.Registry): the vanilla entries by key.
package org.bukkit;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Holds only the vanilla keys listed here, each made at class load, so a trim or enchantment added
 * by a data pack, which the server's registries would hold, gives null from get.
 */
public final class Registry<T extends Keyed> implements Iterable<T> {
    public static final Registry<TrimPattern> TRIM_PATTERN = of(TrimPattern::new, "bolt", "coast", "dune", "eye", "flow",
            "host", "raiser", "rib", "sentry", "shaper", "silence", "snout", "spire", "tide", "vex", "ward", "wayfinder", "wild");
    public static final Registry<TrimMaterial> TRIM_MATERIAL = of(TrimMaterial::new, "amethyst", "copper", "diamond",
            "emerald", "gold", "iron", "lapis", "netherite", "quartz", "redstone", "resin");
    public static final Registry<Enchantment> ENCHANTMENT = of(Enchantment::new, "aqua_affinity", "bane_of_arthropods",
            "binding_curse", "blast_protection", "breach", "channeling", "density", "depth_strider", "efficiency",
            "feather_falling", "fire_aspect", "fire_protection", "flame", "fortune", "frost_walker", "impaling", "infinity",
            "knockback", "looting", "loyalty", "luck_of_the_sea", "lure", "mending", "multishot", "piercing", "power",
            "projectile_protection", "protection", "punch", "quick_charge", "respiration", "riptide", "sharpness",
            "silk_touch", "smite", "soul_speed", "sweeping_edge", "swift_sneak", "thorns", "unbreaking", "vanishing_curse",
            "wind_burst");

    private final Map<NamespacedKey, T> entries = new LinkedHashMap<>();

    private static <T extends Keyed> Registry<T> of(final Function<NamespacedKey, T> factory, final String... names) {
        Registry<T> registry = new Registry<>();
        for (String name : names) {
            NamespacedKey key = new NamespacedKey("minecraft", name);
            registry.entries.put(key, factory.apply(key));
        }
        return registry;
    }

    public T get(final NamespacedKey key) {
        return this.entries.get(key);
    }

    @Override
    public Iterator<T> iterator() {
        return this.entries.values().iterator();
    }
}
