package org.bralevan.axonpcs.model;

import java.util.Locale;

/**
 * Animation an NPC plays every interval ticks.
 */
public enum NPCAnimation {
    NONE,
    SWING_MAIN_HAND,
    SWING_OFF_HAND,
    HURT;

    /** Case, dashes and spaces are forgiven; an unknown or blank name gives NONE. */
    public static NPCAnimation parse(final String input) {
        if (input == null || input.isBlank()) return NONE;
        // For example, "swing main-hand" becomes SWING_MAIN_HAND.
        String name = input.trim().replace('-', '_').replace(' ', '_').toUpperCase(Locale.ROOT);
        for (NPCAnimation animation : values()) {
            if (animation.name().equals(name)) return animation;
        }
        return NONE;
    }

    /** @return the name as npcs.yml stores it */
    public String configName() {
        // parse accepts this form, so stored names read back to the same constant.
        return name().toLowerCase(Locale.ROOT);
    }
}
