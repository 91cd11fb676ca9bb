// Stand-in for the Paper API (org.bukkit.NamespacedKey).
package org.bukkit;

import net.kyori.adventure.key.Key;

public record NamespacedKey(String namespace, String value) implements Key {
    /** Reads "namespace:value" or a bare value in "minecraft"; null when either part has a character a key may not hold. */
    public static NamespacedKey fromString(final String string) {
        int colon = string.indexOf(':');
        String namespace = colon <= 0 ? "minecraft" : string.substring(0, colon);
        String value = string.substring(colon + 1);
        return namespace.matches("[a-z0-9._-]+") && value.matches("[a-z0-9/._-]+") ? new NamespacedKey(namespace, value) : null;
    }

    @Override
    public String asString() {
        return this.namespace + ":" + this.value;
    }
}
