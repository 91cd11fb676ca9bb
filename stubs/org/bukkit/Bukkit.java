// Stand-in for the Paper API (org.bukkit.Bukkit): static access to the stand-in server's state.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    /** Loaded worlds by name; set by the stand-in server. */
    public static final Map<String, World> worlds = new LinkedHashMap<>();
    public static PluginManager pluginManager = new PluginManager();
    public static ScoreboardManager scoreboardManager = new ScoreboardManager();

    private Bukkit() {
    }

    public static World getWorld(final String name) {
        return worlds.get(name);
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    /**
     * Accepts any size; Paper needs a multiple of 9.
     */
    public static Inventory createInventory(final InventoryHolder owner, final int size, final String title) {
        return new Inventory(owner, size, title);
    }
}
