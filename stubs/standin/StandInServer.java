// Stand-in for the server that loads the plug-in: it reads plugin.yml, enables the plug-in, and hands it players,
// commands, clicks, chat and ticks; it prints what a player would see. Lines on stdin drive it (see README).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import io.github.toxicity188.bettermodel.BetterModel;
import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    public final JavaPlugin plugin;

    /** Starts a server whose folder holds plugins/; worlds "world" and "world_nether"; enables the plug-in. */
    @SuppressWarnings("unchecked")
    public StandInServer(final File folder) throws ReflectiveOperationException {
        Bukkit.worlds.clear();
        Bukkit.worlds.put("world", new World("world"));
        Bukkit.worlds.put("world_nether", new World("world_nether"));
        Bukkit.pluginManager = new PluginManager();
        Bukkit.scoreboardManager = new ScoreboardManager();
        BetterModel.folder = new File(folder, "plugins/BetterModel");
        if (BetterModel.folder.isDirectory()) Bukkit.pluginManager.enabled.add("BetterModel");

        Map<String, Object> description = new Yaml().load(StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml"));
        this.plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        // After the data folder, only the usage of each command is taken from plugin.yml, whereas
        // Paper also applies a command's description, aliases and permission.
        this.plugin.dataFolder = new File(folder, "plugins/" + description.get("name"));
        ((Map<String, Map<String, String>>) description.get("commands"))
                .forEach((name, command) -> this.plugin.commands.put(name, new PluginCommand(command.get("usage"))));
        this.plugin.onEnable();
    }

    public Player join(final String name) {
        Player player = new Player(name, new Location(Bukkit.getWorld("world"), 0.5, 64, 0.5));
        // Unlike Paper, no PlayerJoinEvent is called here; the player simply appears at a fixed
        // point in "world" rather than at the world's spawn.
        Bukkit.getWorld("world").entities.add(player);
        return player;
    }

    public List<Player> players() {
        return Bukkit.worlds.values().stream().flatMap(world -> world.getPlayers().stream()).toList();
    }

    /** A line such as "/axonpcs edit guide"; a false answer shows the command's usage. */
    public void command(final Player player, final String line) {
        String[] words = line.replaceFirst("^/", "").trim().split("\\s+");
        PluginCommand command = this.plugin.getCommand(words[0]);
        if (command == null) {
            player.sendMessage(Component.text("Unknown command: " + words[0]));
        } else if (!command.getExecutor().onCommand(player, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            player.sendMessage(Component.text(command.getUsage().replace("<command>", words[0])));
        }
    }

    public void click(final Player player, final int slot) {
        if (player.openInventory == null) {
            player.sendMessage(Component.text("(no inventory is open)"));
            return;
        }
        Bukkit.getPluginManager().callEvent(new InventoryClickEvent(player, player.openInventory, slot));
    }

    /** Chat that no listener cancels reaches every player. */
    public void chat(final Player player, final String text) {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        Bukkit.getPluginManager().callEvent(event);
        // Every player gets a fixed "<name> text" line built from the original text, so changes a
        // listener makes to the event's message are ignored, whereas Paper renders and sends the
        // event's final message.
        if (!event.isCancelled()) players().forEach(each -> each.sendMessage(Component.text("<" + player.getName() + "> " + text)));
    }

    public void move(final Player player, final Location to) {
        player.teleport(to);
    }

    public void quit(final Player player) {
        Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(player));
        player.remove();
    }

    public void tick(final int ticks) {
        for (int i = 0; i < ticks; i++) {
            for (World world : Bukkit.worlds.values()) {
                // Only each valid entity's scheduler is ticked here, whereas Paper also runs its
                // other schedulers every tick.
                for (Entity entity : List.copyOf(world.entities)) if (entity.isValid()) entity.getScheduler().tick();
            }
        }
    }

    public void stop() {
        this.plugin.onDisable();
    }

    /** Every live entity, a line each. */
    public String entities() {
        return Bukkit.worlds.values().stream().flatMap(world -> world.entities.stream()).map(Entity::toString).collect(Collectors.joining("\n"));
    }

    /** What the player was shown since the last call, as text: chat lines, and each opened inventory with its named slots. */
    public String shown(final Player player) {
        StringBuilder out = new StringBuilder();
        for (Object seen : player.seen) {
            if (seen instanceof Component message) out.append(plain(message)).append('\n');
            if (!(seen instanceof Inventory inventory)) continue;
            out.append("== ").append(inventory.title).append('\n');
            for (int slot = 0; slot < inventory.getSize(); slot++) {
                ItemStack item = inventory.getItem(slot);
                ItemMeta meta = item == null ? null : item.getItemMeta();
                if (meta == null || meta.displayName() == null || plain(meta.displayName()).isBlank()) continue;
                out.append(slot).append(": ").append(plain(meta.displayName()));
                if (meta.lore() != null) meta.lore().forEach(line -> out.append(" | ").append(plain(line)));
                out.append('\n');
            }
        }
        player.seen.clear();
        return out.toString();
    }

    private static String plain(final Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Reads lines from stdin; "Steve" joins first and acts until another player joins. */
    public static void main(final String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        StandInServer server = new StandInServer(new File("run"));
        Player actor = server.join("Steve");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                switch (words[0]) {
                    case "join" -> actor = server.join(rest);
                    case "quit" -> {
                        server.quit(actor);
                        actor = server.players().isEmpty() ? null : server.players().get(0);
                    }
                    case "click" -> server.click(actor, Integer.parseInt(rest));
                    case "chat" -> server.chat(actor, rest);
                    case "tp" -> {
                        String[] at = rest.split("\\s+");
                        World world = at.length % 2 == 0 ? Bukkit.getWorld(at[at.length - 1]) : actor.getWorld();
                        float yaw = at.length >= 5 ? Float.parseFloat(at[3]) : 0F;
                        float pitch = at.length >= 5 ? Float.parseFloat(at[4]) : 0F;
                        if (world == null) System.out.println("Unknown world: " + at[at.length - 1]);
                        else server.move(actor, new Location(world, Double.parseDouble(at[0]), Double.parseDouble(at[1]), Double.parseDouble(at[2]), yaw, pitch));
                    }
                    case "tick" -> server.tick(rest.isEmpty() ? 0 : Integer.parseInt(rest) - 1);
                    case "entities" -> System.out.println(server.entities());
                    case "" -> {
                    }
                    default -> {
                        if (line.startsWith("/")) server.command(actor, line);
                        else System.out.println("Unknown line: " + line);
                    }
                }
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
            server.tick(1);
            for (Player player : server.players()) {
                for (String shown : server.shown(player).split("\n")) if (!shown.isEmpty()) System.out.println("[" + player.getName() + "] " + shown);
            }
        }
        server.stop();
    }
}
