// Stand-in for the Paper API (org.bukkit.plugin.java.JavaPlugin): the stand-in server fills what the loader would.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin implements CommandExecutor {
    /** Set by the stand-in server before onEnable. */
    public File dataFolder;
    /** The commands of plugin.yml by name; set by the stand-in server. */
    public final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger = Logger.getLogger(getClass().getSimpleName());

    public void onEnable() {
    }

    public void onDisable() {
    }

    public File getDataFolder() {
        return this.dataFolder;
    }

    public Logger getLogger() {
        return this.logger;
    }

    public PluginCommand getCommand(final String name) {
        return this.commands.get(name);
    }

    /** Copies a resource of the plug-in jar into the data folder; an existing file stays unless replace is set. */
    public void saveResource(final String path, final boolean replace) {
        File target = new File(this.dataFolder, path);
        if (target.exists() && !replace) return;
        target.getParentFile().mkdirs();
        // A missing resource fails with a NullPointerException here; the server throws
        // IllegalArgumentException.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        return false;
    }
}
