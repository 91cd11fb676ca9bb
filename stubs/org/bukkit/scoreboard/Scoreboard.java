// Stand-in for the Paper API (org.bukkit.scoreboard.Scoreboard).
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Team> teams = new HashMap<>();

    public Team getTeam(final String name) {
        return this.teams.get(name);
    }

    public Team registerNewTeam(final String name) {
        Team team = new Team();
        // A taken name replaces the old team here, whereas Bukkit throws instead.
        this.teams.put(name, team);
        return team;
    }

    public Team getEntryTeam(final String entry) {
        return this.teams.values().stream().filter(team -> team.hasEntry(entry)).findFirst().orElse(null);
    }
}
