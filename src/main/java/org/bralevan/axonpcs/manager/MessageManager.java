package org.bralevan.axonpcs.manager;

import java.io.File;
import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bralevan.axonpcs.AxoNPCsPlugin;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Sends the MiniMessage texts of messages.yml in the data folder; placeholders such as {@code <id>} are filled as plain text.
 */
public final class MessageManager {
    /**
     * Read once at construction. Later edits to messages.yml are not seen while the plug-in runs.
     */
    private final YamlConfiguration messages;

    public MessageManager(final AxoNPCsPlugin plugin) {
        this.messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
    }

    public void send(final CommandSender sender, final String key) {
        send(sender, key, Map.of());
    }

    /** An unknown key sends the key itself. */
    public void send(final CommandSender sender, final String key, final Map<String, String> placeholders) {
        // Unparsed placeholders insert the value as literal text, so an id containing tags is
        // shown as typed.
        TagResolver[] resolvers = placeholders.entrySet().stream()
                .map(entry -> Placeholder.unparsed(entry.getKey(), entry.getValue()))
                .toArray(TagResolver[]::new);
        // A key missing from messages.yml is sent as the key text.
        sender.sendMessage(MiniMessage.miniMessage().deserialize(this.messages.getString(key, key), resolvers));
    }
}
