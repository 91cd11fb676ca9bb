/*
 * Pins how ItemStorageUtil turns stored values into items: YAML sections, maps,
 * semicolon-separated strings and existing stacks, plus trim lookup, trim application and colour
 * parsing. Input is read leniently: key case, aliases such as type/material, amount/count and
 * color/dye, namespaced or mixed-case names, and clamped numbers. A bad piece is dropped, while an
 * unknown material, air or an unsupported value gives null.
 */
package org.bralevan.axonpcs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.junit.jupiter.api.Test;

class ItemStorageUtilTest {

    private static ConfigurationSection yaml(final String text) {
        return YamlConfiguration.loadConfiguration(new StringReader(text));
    }

    private static ArmorTrim trim(final String pattern, final String material) {
        // Expected trims are built through the same matchers, so each comparison tests the item,
        // not the lookup.
        return new ArmorTrim(ItemStorageUtil.matchTrimMaterial(material), ItemStorageUtil.matchPattern(pattern));
    }

    private static Enchantment enchantment(final String name) {
        return new Enchantment(new NamespacedKey("minecraft", name));
    }

    @Test
    void readsSections() {
        ItemStack coat = ItemStorageUtil.readItem(yaml("{type: leather_chestplate, name: '<red>Coat', lore: [a, b], custom-model-data: 0,"
                + " unbreakable: true, color: '#FF8800', trim: {pattern: coast, material: gold},"
                + " enchantments: {protection: 5, Fire-Aspect: 0, nonsense: 2}}"));
        LeatherArmorMeta meta = (LeatherArmorMeta) coat.getItemMeta();
        assertEquals(Material.LEATHER_CHESTPLATE, coat.getType());
        assertEquals(ColorUtil.parse("<red>Coat"), meta.displayName());
        assertEquals(List.of(ColorUtil.parse("a"), ColorUtil.parse("b")), meta.lore());
        assertEquals(List.of(0, true, 0xFF8800), List.of(meta.getCustomModelData(), meta.isUnbreakable(), meta.getColor().asRGB()));
        assertEquals(trim("coast", "gold"), meta.getTrim());
        // custom-model-data 0 stays 0, while Fire-Aspect level 0 becomes level 1 under fire_aspect
        // and the unknown nonsense key is dropped.
        assertEquals(Map.of(enchantment("protection"), 5, enchantment("fire_aspect"), 1), coat.getEnchantments());

        // The '==' key marks Bukkit's serialized form, which keeps amount 2 and the trim inside
        // meta.
        ItemStack serialized = ItemStorageUtil.readItem(yaml("{'==': org.bukkit.inventory.ItemStack, type: IRON_HELMET, amount: 2,"
                + " meta: {trim: {pattern: ward, material: iron}}}"));
        assertEquals(List.of(Material.IRON_HELMET, 2), List.of(serialized.getType(), serialized.getAmount()));
        assertEquals(trim("ward", "iron"), ((ArmorMeta) serialized.getItemMeta()).getTrim());

        ItemStack nested = ItemStorageUtil.readItem(yaml("{item: {material: 'minecraft:diamond-sword', count: 0}, trim-pattern: x}"));
        // The item may sit under an item key; diamond-sword matches DIAMOND_SWORD, count 0 becomes
        // 1 and trim-pattern is ignored.
        assertEquals(List.of(Material.DIAMOND_SWORD, 1), List.of(nested.getType(), nested.getAmount()));
        assertNull(ItemStorageUtil.readItem(yaml("{type: air}")));
    }

    @Test
    void readsMapsStringsAndStacks() {
        ItemStack boots = ItemStorageUtil.readItem(Map.of("Type", "leather_boots", "count", 3, "dye", "10,20,30",
                "name", "<blue>Boots", "trim", Map.of("pattern", "Wild", "material", "minecraft:quartz")));
        LeatherArmorMeta meta = (LeatherArmorMeta) boots.getItemMeta();
        // Key case is ignored ('Type'), and dye 10,20,30 is 0x0A, 0x14, 0x1E, so RGB 0x0A141E.
        assertEquals(List.of(Material.LEATHER_BOOTS, 3, 0x0A141E), List.of(boots.getType(), boots.getAmount(), meta.getColor().asRGB()));
        assertEquals(ColorUtil.parse("<blue>Boots"), meta.displayName());
        assertEquals(trim("wild", "quartz"), meta.getTrim());
        // A text amount "5" is not read, so the amount stays 1.
        assertEquals(1, ItemStorageUtil.readItem(Map.of("type", "stone", "amount", "5")).getAmount());
        assertEquals(trim("eye", "copper"), ((ArmorMeta) ItemStorageUtil.readItem(Map.of("type", "iron_boots", "trim", "eye;copper")).getItemMeta()).getTrim());

        // Surrounding spaces are trimmed before splitting into material, pattern and trim
        // material.
        ItemStack chestplate = ItemStorageUtil.readItem(" diamond_chestplate;sentry;gold ");
        assertEquals(trim("sentry", "gold"), ((ArmorMeta) chestplate.getItemMeta()).getTrim());
        assertEquals(Material.DIAMOND_SWORD, ItemStorageUtil.readItem("minecraft:diamond-sword").getType());
        // An unknown material gives null even with a valid trim.
        assertNull(ItemStorageUtil.readItem("nothing;coast;gold"));
        assertNull(ItemStorageUtil.readItem(42));

        ItemStack copy = ItemStorageUtil.readItem(chestplate);
        assertTrue(ItemStorageUtil.clearTrim(copy));
        assertNull(((ArmorMeta) copy.getItemMeta()).getTrim());
        // Reading a stack yields a copy: clearing its trim leaves the original's trim.
        assertEquals(trim("sentry", "gold"), ((ArmorMeta) chestplate.getItemMeta()).getTrim());
    }

    @Test
    void matchesTrimsAndAppliesThem() {
        // Names match without regard to case, spaces or the minecraft: namespace.
        assertEquals(ItemStorageUtil.matchPattern("coast"), ItemStorageUtil.matchPattern(" Minecraft:COAST "));
        assertEquals("minecraft:gold", ItemStorageUtil.matchTrimMaterial("GOLD").key().asString());
        // gold is a trim material, not a pattern; blank names and other namespaces also give null.
        assertNull(ItemStorageUtil.matchPattern("gold"));
        assertNull(ItemStorageUtil.matchTrimMaterial("other:gold"));
        assertNull(ItemStorageUtil.matchPattern(" "));
        List<String> patterns = ItemStorageUtil.availableTrimPatterns();
        // 18 pattern names, the first bolt and the 18th wild; materials come in alphabetical
        // order.
        assertEquals(List.of(18, "bolt", "wild"), List.of(patterns.size(), patterns.get(0), patterns.get(17)));
        assertEquals(List.of("amethyst", "copper", "diamond", "emerald", "gold", "iron", "lapis", "netherite", "quartz", "redstone", "resin"),
                ItemStorageUtil.availableTrimMaterials());

        ItemStack helmet = new ItemStack(Material.NETHERITE_HELMET);
        assertTrue(ItemStorageUtil.applyTrim(helmet, "spire", "emerald"));
        // An unknown trim material returns false and keeps the spire/emerald trim set before.
        assertFalse(ItemStorageUtil.applyTrim(helmet, "spire", "wood"));
        assertEquals(trim("spire", "emerald"), ((ArmorMeta) helmet.getItemMeta()).getTrim());
        // Non-armour items take no trim and report false for applying and clearing.
        assertFalse(ItemStorageUtil.applyTrim(new ItemStack(Material.STONE), "spire", "emerald"));
        assertFalse(ItemStorageUtil.clearTrim(new ItemStack(Material.STONE)));
    }

    @Test
    void parsesColors() {
        // The #, bare and 0x hex forms all parse, and 300, -5, 10 clamps to 255, 0, 10, giving
        // 0xFF000A.
        assertEquals(List.of(0xFF8800, 0xFF8800, 0xFF8800, 0xFF000A),
                List.of(ItemStorageUtil.parseColor("#FF8800").asRGB(), ItemStorageUtil.parseColor("ff8800").asRGB(),
                        ItemStorageUtil.parseColor("0xFF8800").asRGB(), ItemStorageUtil.parseColor(" 300, -5, 10 ").asRGB()));
        // Null, blank, two parts, non-hex letters and a value past FFFFFF all give null.
        for (String bad : new String[] {null, " ", "1,2", "GG0000", "1000000"}) assertNull(ItemStorageUtil.parseColor(bad), bad);
    }
}
