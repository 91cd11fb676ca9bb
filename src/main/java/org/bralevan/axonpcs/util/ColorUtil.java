package org.bralevan.axonpcs.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

/**
 * Unlike MessageManager's placeholders, tags in this text are applied.
 */
public final class ColorUtil {

    private ColorUtil() {}

    /** MiniMessage text, such as "<red>Coat", to a component. */
    public static Component parse(final String text) {
        return MiniMessage.miniMessage().deserialize(text);
    }
}
