// Stand-in for the Paper API (org.bukkit.scoreboard.ScoreboardManager).
package org.bukkit.scoreboard;

public class ScoreboardManager {
    private final Scoreboard mainScoreboard = new Scoreboard();

    public Scoreboard getMainScoreboard() {
        return this.mainScoreboard;
    }
}
