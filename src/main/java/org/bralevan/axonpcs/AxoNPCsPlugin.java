/*
 * Wires the plug-in's services together when it is enabled, spawns every stored NPC and handles
 * the /axonpcs create, edit and delete subcommands. onEnable builds the services in a fixed order:
 * messages, then the model hook, then the viewer, NPC and editor managers, and it loads npcs.yml
 * before spawning anything. NPCManager reaches the viewer through getViewerManager, so
 * viewerManager is assigned before any NPC is loaded, created or deleted. onDisable raises the
 * shutting-down flag and then despawns each NPC.
 */
package org.bralevan.axonpcs;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.bralevan.axonpcs.integration.ModelHookManager;
import org.bralevan.axonpcs.manager.MessageManager;
import org.bralevan.axonpcs.manager.NPCManager;
import org.bralevan.axonpcs.manager.ViewerManager;
import org.bralevan.axonpcs.menu.NPCEditorManager;
import org.bralevan.axonpcs.util.SchedulerUtil;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plug-in entry point and the /axonpcs command: create, edit and delete NPCs.
 */
public final class AxoNPCsPlugin extends JavaPlugin {
    private NPCManager npcManager;
    private ViewerManager viewerManager;
    private MessageManager messageManager;
    private SchedulerUtil schedulerUtil;
    private NPCEditorManager editorManager;
    /**
     * Volatile, so a thread other than the one running onDisable sees the flag once it is set.
     */
    private volatile boolean shuttingDown;

    @Override
    public void onEnable() {
        // saveResource with false does not overwrite, so the bundled messages.yml is copied only
        // on the first start and later edits in the data folder are kept. It must run before
        // MessageManager reads the file.
        if (!new File(getDataFolder(), "messages.yml").exists()) saveResource("messages.yml", false);
        this.messageManager = new MessageManager(this);
        this.schedulerUtil = new SchedulerUtil(this);
        // init runs before any NPC spawns, since spawning applies models.
        ModelHookManager modelHookManager = new ModelHookManager(this);
        modelHookManager.init();
        this.viewerManager = new ViewerManager(this, modelHookManager);
        this.npcManager = new NPCManager(this);
        this.editorManager = new NPCEditorManager(this);
        Bukkit.getPluginManager().registerEvents(this.editorManager, this);
        // load only fills the map from npcs.yml. Spawning happens on the next line, where NPCs
        // whose world is not loaded are skipped by spawn.
        this.npcManager.load();
        this.npcManager.all().forEach(this.viewerManager::spawn);
        getCommand("axonpcs").setExecutor(this);
    }

    @Override
    public void onDisable() {
        this.shuttingDown = true;
        // Despawning removes the entities, their glow team entries and the models. The entities
        // are non-persistent, so nothing is left behind in the world files.
        this.npcManager.all().forEach(this.viewerManager::despawn);
    }

    /** Wrong arguments return false, so the server shows the usage of plugin.yml. */
    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        if (!(sender instanceof Player player)) {
            this.messageManager.send(sender, "player-only");
            return true;
        }
        // Every subcommand needs an id, and only create uses a third argument. For example,
        // "/axonpcs edit" has length 1, returns false and shows the usage.
        if (args.length < 2 || args.length > 3) return false;
        String id = args[1];
        // Locale.ROOT makes "CREATE" match "create" whatever the server locale is.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            // When no type is given, the NPC is a villager.
            case "create" -> create(player, id, args.length == 3 ? args[2] : "villager");
            case "edit" -> this.npcManager.get(id).ifPresentOrElse(npc -> this.editorManager.open(player, npc),
                    () -> this.messageManager.send(player, "npc-not-found", Map.of("id", id)));
            // delete reports whether the id existed, and both replies carry the id.
            case "delete" -> this.messageManager.send(player, this.npcManager.delete(id) ? "npc-deleted" : "npc-not-found", Map.of("id", id));
            default -> {
                return false;
            }
        }
        return true;
    }

    /** The type is an entity type that lives and can be spawned; the NPC stands at the player. */
    private void create(final Player player, final String id, final String typeName) {
        // The duplicate check runs before the type is parsed, so an existing id reports
        // "npc-exists" even when the type is also bad.
        if (this.npcManager.exists(id)) {
            this.messageManager.send(player, "npc-exists", Map.of("id", id));
            return;
        }
        EntityType type;
        try {
            // valueOf throws for an unknown name. The catch turns that into null so that one
            // message covers unknown and unusable types alike.
            type = EntityType.valueOf(typeName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            type = null;
        }
        // isAlive rejects types such as text_display, and isSpawnable rejects player. The tests
        // expect both of these to fail.
        if (type == null || !type.isAlive() || !type.isSpawnable()) {
            this.messageManager.send(player, "npc-invalid-type", Map.of("type", typeName));
            return;
        }
        try {
            // The upper-case constant name is stored, which ViewerManager.spawn later passes back
            // to EntityType.valueOf.
            this.npcManager.create(id, type.name(), player.getLocation());
            this.messageManager.send(player, "npc-created", Map.of("id", id));
        } catch (IllegalArgumentException exception) {
            this.messageManager.send(player, "npc-invalid-id");
        }
    }

    public NPCManager getNpcManager() {
        return this.npcManager;
    }

    public ViewerManager getViewerManager() {
        return this.viewerManager;
    }

    public MessageManager getMessageManager() {
        return this.messageManager;
    }

    public SchedulerUtil getSchedulerUtil() {
        return this.schedulerUtil;
    }

    public boolean isShuttingDown() {
        return this.shuttingDown;
    }
}
