/*
 * Turns stored item data into Bukkit ItemStacks. The input can be a live stack, a configuration
 * section, a plain map, or a compact "material;trim" string, and the result can carry a display
 * name, lore, custom model data, unbreakable, enchantments, an armor trim and a leather color.
 * readItem picks a reader by input type. The section and map readers first try Bukkit's serialized
 * form, marked by a "==" key, and otherwise build the stack from a material key plus metadata keys
 * that accept several spellings. Trim, material and enchantment lookups normalise keys through
 * cleanKey and default to the minecraft namespace. The class holds no state, and the public trim
 * and color helpers also work on their own.
 */
package org.bralevan.axonpcs.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

public final class ItemStorageUtil {

    private ItemStorageUtil() {}

    /**
     * Dispatches on the runtime type of raw and returns null for null or for any type it does not
     * handle. A live ItemStack is cloned, so changes made by the caller do not reach the stored
     * object.
     */
    public static ItemStack readItem(Object raw) {
        if (raw == null) return null;
        if (raw instanceof ItemStack is) return is.clone();
        if (raw instanceof ConfigurationSection sec) return readFromSection(sec);
        if (raw instanceof Map<?, ?> map) return readFromMap(map);
        if (raw instanceof String s) return readFromString(s);
        return null;
    }

    /**
     * A section holding "==" is treated as Bukkit's serialized stack; if that fails or yields air,
     * the reader falls back to the key-based layout below. A deserialized stack still gets the
     * section's trim, color and other metadata laid over it.
     */
    private static ItemStack readFromSection(ConfigurationSection section) {
        if (section.contains("==")) {
            try {
                Map<String, Object> values = section.getValues(true);
                ItemStack deserialized = ItemStack.deserialize(values);
                if (deserialized != null && !deserialized.getType().isAir()) {
                    ensureTrimAndColor(deserialized, section);
                    return deserialized;
                }
            } catch (Exception ignored) {}
        }

        // When "item" holds a nested section, the whole read restarts inside it. A plain string
        // under "item" is instead taken as a material name by firstString below.
        if (section.isConfigurationSection("item")) {
            ConfigurationSection itemSection = section.getConfigurationSection("item");
            if (itemSection != null) {
                return readFromSection(itemSection);
            }
        }

        String materialStr = firstString(section, "type", "material", "item", "id", "material_type");
        if (materialStr == null || materialStr.isBlank()) return null;

        Material material = matchMaterial(materialStr);
        if (material == null || material.isAir()) return null;

        // Uses "amount", then "count", then 1, and raises 0 or a negative value to 1.
        int amount = section.getInt("amount", section.getInt("count", 1));
        ItemStack item = new ItemStack(material, Math.max(1, amount));

        applyMetadata(item, section);
        return item;
    }

    /**
     * Mirrors readFromSection for raw maps such as YAML lists of maps. A map deserialized through
     * "==" is returned as is, without the extra metadata pass.
     */
    private static ItemStack readFromMap(Map<?, ?> map) {
        if (map.containsKey("==")) {
            try {
                Map<String, Object> values = new HashMap<>();
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    if (e.getKey() != null) values.put(String.valueOf(e.getKey()), e.getValue());
                }
                ItemStack deserialized = ItemStack.deserialize(values);
                if (deserialized != null && !deserialized.getType().isAir()) return deserialized;
            } catch (Exception ignored) {}
        }

        Object typeVal = mapGet(map, "type", "material", "item", "id");
        if (typeVal == null) return null;

        Material material = matchMaterial(String.valueOf(typeVal));
        if (material == null || material.isAir()) return null;

        int amount = 1;
        Object amtVal = mapGet(map, "amount", "count");
        // Only a numeric value counts; a string such as "3" leaves the amount at 1.
        if (amtVal instanceof Number n) amount = n.intValue();

        ItemStack item = new ItemStack(material, Math.max(1, amount));

        applyMetadataFromMap(item, map);
        return item;
    }

    /**
     * For "diamond_chestplate;coast,gold" the split with limit 2 gives the material and
     * "coast,gold", which applyTrimInline turns into pattern coast and material gold. A string
     * without ';' is just a material name with no trim.
     */
    private static ItemStack readFromString(String raw) {
        if (raw == null || raw.isBlank()) return null;
        String trimmed = raw.trim();
        if (trimmed.contains(";")) {
            String[] parts = trimmed.split(";", 2);
            Material mat = matchMaterial(parts[0]);
            if (mat != null && !mat.isAir()) {
                ItemStack item = new ItemStack(mat);
                if (parts.length > 1) applyTrimInline(item, parts[1]);
                return item;
            }
            return null;
        }
        Material mat = matchMaterial(trimmed);
        if (mat != null && !mat.isAir()) return new ItemStack(mat);
        return null;
    }

    /**
     * Public entry that applies all section metadata, not just trim and color: name, lore, model
     * data, unbreakable and enchantments too. Null inputs are ignored.
     */
    public static void ensureTrimAndColor(ItemStack item, ConfigurationSection meta) {
        if (item == null || meta == null) return;
        applyMetadata(item, meta);
    }

    /**
     * Edits one meta object and writes it back once with setItemMeta. Enchantments are added to
     * the stack after that write, because a later setItemMeta would replace them with the older
     * meta.
     */
    private static void applyMetadata(ItemStack item, ConfigurationSection meta) {
        ItemMeta itemMeta = item.getItemMeta();
        if (itemMeta == null) return;

        // ArmorMeta and LeatherArmorMeta are checked separately, because leather armor can carry
        // both a trim and a dye color.
        if (itemMeta instanceof ArmorMeta armorMeta) {
            applyArmorTrimFromSection(armorMeta, meta);
        }
        if (itemMeta instanceof LeatherArmorMeta leatherMeta) {
            applyLeatherColorFromSection(leatherMeta, meta);
        }

        String name = firstString(meta, "name", "display-name", "display_name", "title", "meta.display-name");
        if (name != null && !name.isBlank()) {
            itemMeta.displayName(ColorUtil.parse(name));
        }

        List<String> loreRaw = meta.getStringList("lore");
        // Top-level "lore" wins; "meta.lore" is read only when the first list is empty.
        if (loreRaw.isEmpty() && meta.isList("meta.lore")) loreRaw = meta.getStringList("meta.lore");
        if (!loreRaw.isEmpty()) {
            List<Component> lore = new ArrayList<>();
            for (String l : loreRaw) lore.add(ColorUtil.parse(l));
            itemMeta.lore(lore);
        }

        // The defaults nest, so the lookup order is custom-model-data, custom_model_data,
        // meta.custom-model-data. The -1 fallback marks "not set", and only values 0 or above are
        // applied.
        int cmd = meta.getInt("custom-model-data", meta.getInt("custom_model_data", meta.getInt("meta.custom-model-data", -1)));
        if (cmd >= 0) itemMeta.setCustomModelData(cmd);

        // Only true is written; false never clears an existing unbreakable flag.
        boolean unbreak = meta.getBoolean("unbreakable", meta.getBoolean("meta.unbreakable", false));
        if (unbreak) itemMeta.setUnbreakable(true);

        item.setItemMeta(itemMeta);

        ConfigurationSection enchants = meta.getConfigurationSection("enchantments");
        if (enchants == null) enchants = meta.getConfigurationSection("enchants");
        if (enchants != null) {
            for (String enchName : enchants.getKeys(false)) {
                Enchantment ench = matchEnchantment(enchName);
                if (ench != null) {
                    // Each key under the enchantment section is an enchantment name and its value
                    // is the level. A missing or non-positive level becomes 1. Unknown names are
                    // skipped, and addUnsafeEnchantment allows levels above the normal maximum.
                    int level = Math.max(1, enchants.getInt(enchName, 1));
                    item.addUnsafeEnchantment(ench, level);
                }
            }
        }
    }

    /**
     * Map version of applyMetadata, covering only trim, leather color and display name. Values may
     * be any type and are turned into strings with String.valueOf.
     */
    private static void applyMetadataFromMap(ItemStack item, Map<?, ?> meta) {
        ItemMeta itemMeta = item.getItemMeta();
        if (itemMeta == null) return;

        if (itemMeta instanceof ArmorMeta armorMeta) {
            // A trim can be a nested map with pattern and material, an inline "pattern;material"
            // or "pattern,material" string, or flat pattern and material keys on the outer map.
            Object trimObj = mapGet(meta, "trim", "armor_trim", "armor-trim");
            if (trimObj instanceof Map<?, ?> trimMap) {
                String pattern = String.valueOf(mapGet(trimMap, "pattern", "trim_pattern", "trim-pattern"));
                String material = String.valueOf(mapGet(trimMap, "material", "trim_material", "trim-material"));
                applyTrim(armorMeta, pattern, material);
            } else if (trimObj instanceof String trimStr) {
                applyTrimInline(armorMeta, trimStr);
            } else {
                String pattern = String.valueOf(mapGet(meta, "pattern", "trim-pattern", "trim_pattern"));
                String material = String.valueOf(mapGet(meta, "trim-material", "trim_material"));
                if (pattern != null && material != null) applyTrim(armorMeta, pattern, material);
            }
        }

        if (itemMeta instanceof LeatherArmorMeta leatherMeta) {
            Object colorVal = mapGet(meta, "color", "dye", "dye_color");
            if (colorVal != null) {
                Color color = parseColor(String.valueOf(colorVal));
                if (color != null) leatherMeta.setColor(color);
            }
        }

        Object nameVal = mapGet(meta, "name", "display-name", "display_name");
        if (nameVal != null) {
            itemMeta.displayName(ColorUtil.parse(String.valueOf(nameVal)));
        }

        item.setItemMeta(itemMeta);
    }

    /**
     * A trim section is chosen in priority order: "trim", then "meta.trim", then "armor_trim".
     * Flat keys on the outer section fill in whichever part is still missing.
     */
    private static void applyArmorTrimFromSection(ArmorMeta armorMeta, ConfigurationSection meta) {
        String pattern = null;
        String material = null;

        if (meta.isConfigurationSection("trim")) {
            ConfigurationSection trimSec = meta.getConfigurationSection("trim");
            if (trimSec != null) {
                pattern = firstString(trimSec, "pattern", "trim_pattern", "trim-pattern", "id");
                material = firstString(trimSec, "material", "trim_material", "trim-material");
            }
        } else if (meta.isConfigurationSection("meta.trim")) {
            ConfigurationSection trimSec = meta.getConfigurationSection("meta.trim");
            if (trimSec != null) {
                pattern = firstString(trimSec, "pattern", "trim_pattern", "trim-pattern");
                material = firstString(trimSec, "material", "trim_material", "trim-material");
            }
        } else if (meta.isConfigurationSection("armor_trim")) {
            ConfigurationSection trimSec = meta.getConfigurationSection("armor_trim");
            if (trimSec != null) {
                pattern = firstString(trimSec, "pattern", "trim_pattern", "trim-pattern");
                material = firstString(trimSec, "material", "trim_material", "trim-material");
            }
        }

        if (pattern == null) {
            pattern = firstString(meta, "trim-pattern", "trim_pattern", "pattern");
        }
        if (material == null) {
            material = firstString(meta, "trim-material", "trim_material");
        }

        // A string under "trim" is parsed as an inline trim only when no pattern was found
        // elsewhere, and it then replaces the usual two-part application.
        if (pattern == null && meta.isString("trim")) {
            applyTrimInline(armorMeta, meta.getString("trim"));
            return;
        }

        // Both parts are required; a pattern without a material leaves the meta untouched.
        if (pattern != null && material != null) {
            applyTrim(armorMeta, pattern, material);
        }
    }

    /**
     * The first key holding a string is used, and a value that does not parse leaves the existing
     * color in place.
     */
    private static void applyLeatherColorFromSection(LeatherArmorMeta leatherMeta, ConfigurationSection meta) {
        String colorStr = firstString(meta, "color", "dye-color", "dye_color", "meta.color");
        if (colorStr != null && !colorStr.isBlank()) {
            Color color = parseColor(colorStr);
            if (color != null) leatherMeta.setColor(color);
        }
    }

    /**
     * Writes the meta back only when both keys resolve. It returns false and leaves the stack
     * unchanged for null stacks, non-armor items or unknown keys.
     */
    public static boolean applyTrim(ItemStack item, String pattern, String material) {
        if (item == null) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof ArmorMeta armorMeta) {
            boolean applied = applyTrim(armorMeta, pattern, material);
            if (applied) item.setItemMeta(armorMeta);
            return applied;
        }
        return false;
    }

    /**
     * Returns true for any armor item, whether or not it had a trim, and false for null or
     * non-armor stacks.
     */
    public static boolean clearTrim(ItemStack item) {
        if (item == null) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof ArmorMeta armorMeta) {
            armorMeta.setTrim(null);
            item.setItemMeta(armorMeta);
            return true;
        }
        return false;
    }

    /**
     * Overload that works on the meta alone. The caller must store the meta back on its stack.
     */
    public static boolean applyTrim(ArmorMeta armorMeta, String patternKey, String materialKey) {
        if (armorMeta == null || patternKey == null || materialKey == null) return false;

        TrimPattern pattern = matchPattern(patternKey);
        TrimMaterial material = matchTrimMaterial(materialKey);
        if (pattern == null || material == null) return false;

        armorMeta.setTrim(new ArmorTrim(material, pattern));
        return true;
    }

    private static void applyTrimInline(ItemStack item, String inline) {
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof ArmorMeta armorMeta) {
            applyTrimInline(armorMeta, inline);
            item.setItemMeta(armorMeta);
        }
    }

    /**
     * Uses ';' as the separator when present, otherwise ','. With limit 2, "a;b;c" gives pattern
     * "a" and material "b;c". A string with no separator is ignored.
     */
    private static void applyTrimInline(ArmorMeta armorMeta, String inline) {
        if (inline == null || inline.isBlank()) return;
        String[] parts = inline.contains(";") ? inline.split(";", 2) : inline.split(",", 2);
        if (parts.length >= 2) {
            applyTrim(armorMeta, parts[0].trim(), parts[1].trim());
        }
    }

    /**
     * Tries a direct registry lookup first: "Coast" becomes "minecraft:coast". If the key is
     * malformed or the lookup finds nothing, it scans every registered pattern and compares either
     * the bare value or the full namespaced string, ignoring case.
     */
    public static TrimPattern matchPattern(String input) {
        if (input == null || input.isBlank()) return null;
        String clean = cleanKey(input);
        NamespacedKey key = NamespacedKey.fromString(clean.contains(":") ? clean : "minecraft:" + clean);
        if (key != null) {
            try {
                TrimPattern tp = Registry.TRIM_PATTERN.get(key);
                if (tp != null) return tp;
            } catch (Exception ignored) {}
        }
        for (TrimPattern tp : Registry.TRIM_PATTERN) {
            if (tp.key().value().equalsIgnoreCase(clean) || tp.key().asString().equalsIgnoreCase(clean)) {
                return tp;
            }
        }
        return null;
    }

    /**
     * Same two-step lookup as matchPattern, against the trim material registry.
     */
    public static TrimMaterial matchTrimMaterial(String input) {
        if (input == null || input.isBlank()) return null;
        String clean = cleanKey(input);
        NamespacedKey key = NamespacedKey.fromString(clean.contains(":") ? clean : "minecraft:" + clean);
        if (key != null) {
            try {
                TrimMaterial tm = Registry.TRIM_MATERIAL.get(key);
                if (tm != null) return tm;
            } catch (Exception ignored) {}
        }
        for (TrimMaterial tm : Registry.TRIM_MATERIAL) {
            if (tm.key().value().equalsIgnoreCase(clean) || tm.key().asString().equalsIgnoreCase(clean)) {
                return tm;
            }
        }
        return null;
    }

    /**
     * Returns bare key values without the namespace, sorted alphabetically. If the registry throws
     * part way, the names collected so far are still returned.
     */
    public static List<String> availableTrimPatterns() {
        List<String> list = new ArrayList<>();
        try {
            for (TrimPattern tp : Registry.TRIM_PATTERN) {
                list.add(tp.key().value());
            }
        } catch (Exception ignored) {}
        Collections.sort(list);
        return list;
    }

    public static List<String> availableTrimMaterials() {
        List<String> list = new ArrayList<>();
        try {
            for (TrimMaterial tm : Registry.TRIM_MATERIAL) {
                list.add(tm.key().value());
            }
        } catch (Exception ignored) {}
        Collections.sort(list);
        return list;
    }

    /**
     * Accepts "r,g,b" or hex with an optional '#' or "0x". "255,300,-4" clamps to 255,255,0, and
     * "#FF8000" parses to 16744448. Any exception from parsing or from Color.fromRGB gives null.
     */
    public static Color parseColor(String raw) {
        if (raw == null || raw.isBlank()) return null;

        String clean = raw.trim().replace("#", "").replace("0x", "");
        try {
            if (clean.contains(",")) {
                String[] parts = clean.split(",");
                // A comma string without exactly three parts falls through to the hex parse, which
                // fails and yields null.
                if (parts.length == 3) {
                    return Color.fromRGB(
                            clamp(Integer.parseInt(parts[0].trim())),
                            clamp(Integer.parseInt(parts[1].trim())),
                            clamp(Integer.parseInt(parts[2].trim())));
                }
            }

            int rgb = Integer.parseInt(clean, 16);
            return Color.fromRGB(rgb);
        } catch (Exception ignored) {
        }
        return null;
    }

    private static int clamp(int val) {
        return Math.max(0, Math.min(255, val));
    }

    /**
     * "minecraft:diamond-helmet" becomes "MINECRAFT:DIAMOND_HELMET" and then "DIAMOND_HELMET". A
     * trailing colon with nothing after it keeps the whole string.
     */
    private static Material matchMaterial(String input) {
        if (input == null || input.isBlank()) return null;
        String name = cleanKey(input).toUpperCase(Locale.ROOT);
        int colon = name.indexOf(':');
        if (colon >= 0 && colon + 1 < name.length()) name = name.substring(colon + 1);
        return Material.matchMaterial(name);
    }

    /**
     * Unlike the trim lookups, there is no fallback scan: only an exact registry key matches.
     */
    private static Enchantment matchEnchantment(String input) {
        if (input == null || input.isBlank()) return null;
        String clean = cleanKey(input);
        NamespacedKey key = NamespacedKey.fromString(clean.contains(":") ? clean : "minecraft:" + clean);
        if (key != null) {
            Enchantment ench = Registry.ENCHANTMENT.get(key);
            if (ench != null) return ench;
        }
        return null;
    }

    /**
     * Lower-cases and turns hyphens into underscores, so "Trim-Pattern" and "trim_pattern" produce
     * the same key.
     */
    private static String cleanKey(String input) {
        return input.trim().toLowerCase(Locale.ROOT).replace('-', '_');
    }

    /**
     * Only values stored as strings count, so a number under "name" is skipped in favour of the
     * next key.
     */
    private static String firstString(ConfigurationSection sec, String... keys) {
        for (String k : keys) {
            if (sec.isString(k)) return sec.getString(k);
        }
        return null;
    }

    /**
     * Key order wins over case: each key tries an exact get and then a case-insensitive scan
     * before the next key is tried. Null values are treated as absent.
     */
    private static Object mapGet(Map<?, ?> map, String... keys) {
        for (String k : keys) {
            Object v = map.get(k);
            if (v != null) return v;
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (e.getKey() != null && k.equalsIgnoreCase(String.valueOf(e.getKey()))) return e.getValue();
            }
        }
        return null;
    }
}
