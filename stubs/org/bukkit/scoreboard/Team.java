// Stand-in for the Paper API (org.bukkit.scoreboard.Team).
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.format.NamedTextColor;

public class Team {
    private final Set<String> entries = new HashSet<>();
    private NamedTextColor color = NamedTextColor.WHITE;

    public NamedTextColor color() {
        return this.color;
    }

    public void color(final NamedTextColor color) {
        this.color = color;
    }

    public void addEntry(final String entry) {
        // Unlike Bukkit, this stub does not first remove the entry from the scoreboard's other
        // teams.
        this.entries.add(entry);
    }

    public boolean removeEntry(final String entry) {
        return this.entries.remove(entry);
    }

    public boolean hasEntry(final String entry) {
        return this.entries.contains(entry);
    }
}
