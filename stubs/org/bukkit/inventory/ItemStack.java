// Stand-in for the Paper API (org.bukkit.inventory.ItemStack): the meta follows the material.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private ItemMeta meta;

    public ItemStack(final Material type) {
        this(type, 1);
    }

    public ItemStack(final Material type, final int amount) {
        this.type = type;
        this.amount = amount;
        boolean armour = type.name().matches(".*_(HELMET|CHESTPLATE|LEGGINGS|BOOTS)");
        // Materials other than air and armour get plain ItemMeta, where the server has specialised
        // metas such as potion meta.
        this.meta = type.isAir() ? null : armour && type.name().startsWith("LEATHER_") ? new LeatherArmorMeta()
                : armour ? new ArmorMeta() : new ItemMeta();
    }

    /** Reads the "type" and "amount" of a serialized stack. */
    public static ItemStack deserialize(final Map<String, Object> args) {
        return new ItemStack(Material.matchMaterial(String.valueOf(args.get("type"))),
                args.get("amount") instanceof Number number ? number.intValue() : 1);
    }

    public Material getType() {
        return this.type;
    }

    public int getAmount() {
        return this.amount;
    }

    public ItemMeta getItemMeta() {
        return this.meta == null ? null : this.meta.clone();
    }

    /**
     * Stores any meta and gives true, where Bukkit gives false for meta that does not fit the
     * material.
     */
    public boolean setItemMeta(final ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public void addUnsafeEnchantment(final Enchantment enchantment, final int level) {
        this.enchantments.put(enchantment, level);
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return Map.copyOf(this.enchantments);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(this.type, this.amount);
        copy.setItemMeta(this.meta);
        copy.enchantments.putAll(this.enchantments);
        return copy;
    }
}
