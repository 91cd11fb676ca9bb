package org.bralevan.axonpcs.util;

import java.util.regex.Pattern;

public final class IdValidator {
    /**
     * matches() covers the whole string. There is no '.', which Bukkit config paths use as a
     * separator.
     */
    private static final Pattern VALID = Pattern.compile("[A-Za-z0-9_-]{1,32}");

    private IdValidator() {}

    /**
     * Ids of NPCs, saved positions and saved poses: 1 to 32 letters, digits, '_' or '-'.
     *
     * @throws IllegalArgumentException for any other text
     */
    public static String requireValid(final String id) {
        if (id == null || !VALID.matcher(id).matches()) throw new IllegalArgumentException("Invalid id: " + id);
        return id;
    }
}
