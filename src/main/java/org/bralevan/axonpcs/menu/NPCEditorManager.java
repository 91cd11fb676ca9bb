/*
 * Chest-inventory editor for a single NPC, plus chat prompts for the values that need typed text.
 * open() builds a 54-slot view whose EditorHolder carries the NPC id. onClick() cancels every
 * click and maps the raw slot to an action. Most actions save, refresh the visible NPC and reopen
 * the view. The save-position, save-pose, hologram-line and clone buttons close the view and store
 * a Prompt under the player's UUID. The player's next chat message is then consumed by onChat(),
 * which hands it to handlePrompt() through the scheduler. onQuit() discards any prompt still
 * pending.
 */
package org.bralevan.axonpcs.menu;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bralevan.axonpcs.AxoNPCsPlugin;
import org.bralevan.axonpcs.model.NPCHologram;
import org.bralevan.axonpcs.model.NPCPosePreset;
import org.bralevan.axonpcs.model.NPCPosition;
import org.bralevan.axonpcs.model.VirtualNPC;
import org.bralevan.axonpcs.util.ColorUtil;
import org.bralevan.axonpcs.util.IdValidator;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class NPCEditorManager implements Listener {
    /**
     * Order used by cycleGlow. A glow value not in this list has indexOf -1, so the next click
     * moves it to index 0, "off".
     */
    private static final List<String> GLOW_SEQUENCE = List.of(
            "off",
            "white",
            "gold",
            "aqua",
            "green",
            "red",
            "light_purple"
    );

    private final AxoNPCsPlugin plugin;
    /**
     * Holds at most one pending prompt per player. It is a concurrent map because onChat runs from
     * AsyncChatEvent, which can fire off the main thread, while clicks and quits touch the same
     * map.
     */
    private final Map<UUID, Prompt> prompts = new ConcurrentHashMap<>();

    public NPCEditorManager(final AxoNPCsPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(final Player player, final VirtualNPC npc) {
        // The holder stores only the id, not the NPC object, so each click looks the NPC up again
        // and notices if it was deleted. 54 slots is six rows.
        Inventory inventory = Bukkit.createInventory(new EditorHolder(npc.getId()), 54, "AxoNPCs: " + npc.getId());
        // The filler goes in first and the buttons below overwrite their slots. Every other slot
        // shows a glass pane.
        fill(inventory);
        inventory.setItem(4, item(Material.PLAYER_HEAD, "<aqua>" + npc.getId(), List.of(
                "<gray>Type:</gray> <white>" + npc.getType().toLowerCase(Locale.ROOT),
                "<gray>Viewers:</gray> <white>" + this.plugin.getViewerManager().viewerCount(npc),
                "<gray>World:</gray> <white>" + npc.getPosition().world()
        )));

        // These slot numbers have to match the cases in onClick. Changing one without the other
        // leaves a button that does nothing.
        inventory.setItem(10, item(Material.REDSTONE, "<red>Scale -0.1", List.of("<gray>Current:</gray> <white>" + shortNumber(npc.getScale()))));
        inventory.setItem(11, item(Material.EMERALD, "<green>Scale +0.1", List.of("<gray>Current:</gray> <white>" + shortNumber(npc.getScale()))));
        inventory.setItem(13, item(Material.ENDER_PEARL, "<yellow>Move Here", List.of("<gray>Moves the NPC to your position.")));
        inventory.setItem(15, item(Material.COMPASS, "<yellow>Look At Player", List.of("<gray>Status:</gray> <white>" + npc.isTurnToPlayer())));
        inventory.setItem(16, item(Material.NOTE_BLOCK, "<yellow>Sound", List.of("<gray>Status:</gray> <white>" + npc.isSoundEnabled())));

        inventory.setItem(22, item(Material.MAP, "<green>Save Position", List.of(
                "<gray>Saved:</gray> <white>" + npc.getSavedPositions().size(),
                "<gray>Stores your current location."
        )));
        inventory.setItem(23, item(Material.ENDER_EYE, "<yellow>Next Position", List.of("<gray>Cycles saved positions.")));
        inventory.setItem(24, item(Material.ARMOR_STAND, "<green>Save Pose", List.of(
                "<gray>Saved:</gray> <white>" + npc.getSavedPoses().size(),
                "<gray>Stores appearance and animation."
        )));
        inventory.setItem(25, item(Material.FEATHER, "<yellow>Next Pose", List.of("<gray>Cycles saved poses.")));

        NPCHologram hologram = npc.getHologram();
        inventory.setItem(28, item(Material.NAME_TAG, "<yellow>Hologram", List.of(
                "<gray>Status:</gray> <white>" + hologram.isExplicitlyEnabled(),
                "<gray>Lines:</gray> <white>" + hologram.getLines().size()
        )));
        inventory.setItem(29, item(Material.PAPER, "<green>Add Hologram Line", List.of("<gray>Type the new line in chat.")));
        inventory.setItem(30, item(Material.BARRIER, "<red>Clear Hologram", List.of("<gray>Removes all hologram lines.")));

        inventory.setItem(32, item(Material.GLOW_INK_SAC, "<aqua>Glow Color", List.of("<gray>Current:</gray> <white>" + npc.getGlowing())));
        inventory.setItem(34, item(Material.ANVIL, "<yellow>Clone", List.of("<gray>Type the new ID in chat.")));
        inventory.setItem(49, item(Material.LIME_DYE, "<green>Refresh", List.of("<gray>Rebuilds the visible NPC.")));
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClick(final InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Only inventories created by open() carry an EditorHolder, so clicks in any other
        // inventory pass through untouched.
        if (!(event.getInventory().getHolder() instanceof EditorHolder holder)) return;

        // The click is cancelled before the NPC lookup, so items can't be taken even when the NPC
        // no longer exists.
        event.setCancelled(true);
        Optional<VirtualNPC> optional = this.plugin.getNpcManager().get(holder.npcId());
        if (optional.isEmpty()) {
            player.closeInventory();
            this.plugin.getMessageManager().send(player, "npc-not-found", Map.of("id", holder.npcId()));
            return;
        }

        VirtualNPC npc = optional.get();
        // getInventory() is the top view, so clicks in the player's own inventory are cancelled
        // too. Those clicks have raw slots of 54 or more and fall into the empty default case.
        switch (event.getRawSlot()) {
            case 10 -> adjustScale(player, npc, -0.1D);
            case 11 -> adjustScale(player, npc, 0.1D);
            case 13 -> moveHere(player, npc);
            case 15 -> toggleLook(player, npc);
            case 16 -> toggleSound(player, npc);
            case 22 -> prompt(player, npc, PromptType.POSITION_ID);
            case 23 -> nextPosition(player, npc);
            case 24 -> prompt(player, npc, PromptType.POSE_ID);
            case 25 -> nextPose(player, npc);
            case 28 -> toggleHologram(player, npc);
            case 29 -> prompt(player, npc, PromptType.HOLOGRAM_LINE);
            case 30 -> clearHologram(player, npc);
            case 32 -> cycleGlow(player, npc);
            case 34 -> prompt(player, npc, PromptType.CLONE_ID);
            case 49 -> refresh(player, npc);
            default -> {
            }
        }
    }

    @EventHandler
    public void onChat(final AsyncChatEvent event) {
        Player player = event.getPlayer();
        // remove() both reads and clears the prompt, so only the first message after a prompt is
        // consumed. Later messages chat normally.
        Prompt prompt = this.prompts.remove(player.getUniqueId());
        if (prompt == null) return;

        // Cancelling keeps the answer from being broadcast as chat.
        event.setCancelled(true);
        // The message is reduced to plain text and trimmed, so formatting in the typed message is
        // not kept. "cancel" in any letter case just reopens the editor.
        String message = PlainTextComponentSerializer.plainText().serialize(event.message()).trim();
        if (message.equalsIgnoreCase("cancel")) {
            // Inventory and NPC changes go through runEntity for this player instead of running
            // directly on the chat event's thread.
            this.plugin.getSchedulerUtil().runEntity(player, () -> reopen(player, prompt.npcId()));
            return;
        }

        this.plugin.getSchedulerUtil().runEntity(player, () -> handlePrompt(player, prompt, message));
    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        // Drops a prompt the player never answered, so no stale entry for this UUID stays in the
        // map.
        this.prompts.remove(event.getPlayer().getUniqueId());
    }

    private void handlePrompt(final Player player, final Prompt prompt, final String message) {
        // The NPC can be deleted between the prompt and the answer. In that case the player only
        // gets a not-found message, and no editor is reopened.
        Optional<VirtualNPC> optional = this.plugin.getNpcManager().get(prompt.npcId());
        if (optional.isEmpty()) {
            this.plugin.getMessageManager().send(player, "npc-not-found", Map.of("id", prompt.npcId()));
            return;
        }

        VirtualNPC npc = optional.get();
        if (prompt.type() == PromptType.HOLOGRAM_LINE) {
            // The typed text is added as a hologram line with no id validation, unlike the other
            // prompt types.
            npc.getHologram().addLine(message);
            saveRefreshReopen(player, npc);
            this.plugin.getMessageManager().send(player, "npc-hologram-updated", Map.of("id", npc.getId()));
            return;
        }

        if (prompt.type() == PromptType.POSITION_ID) {
            try {
                // requireValid throws IllegalArgumentException for a bad name, which the catch
                // below turns into a message. Either way the editor reopens afterwards.
                String name = IdValidator.requireValid(message);
                // The stored location is where the player stands when the answer is handled, not
                // where they stood when they clicked the button.
                NPCPosition position = NPCPosition.from(player.getLocation());
                this.plugin.getNpcManager().savePosition(npc.getId(), name, position);
                this.plugin.getMessageManager().send(player, "npc-position-saved", Map.of(
                        "id", npc.getId(),
                        "name", name,
                        "world", position.world(),
                        "x", shortNumber(position.x()),
                        "y", shortNumber(position.y()),
                        "z", shortNumber(position.z()),
                        "yaw", shortNumber(position.yaw()),
                        "pitch", shortNumber(position.pitch())
                ));
            } catch (IllegalArgumentException exception) {
                this.plugin.getMessageManager().send(player, "npc-position-invalid-name");
            }
            reopen(player, npc.getId());
            return;
        }

        if (prompt.type() == PromptType.POSE_ID) {
            try {
                String name = IdValidator.requireValid(message);
                // Snapshots the NPC's current appearance and animation as the preset to store
                // under the typed name.
                NPCPosePreset preset = NPCPosePreset.from(npc);
                this.plugin.getNpcManager().savePose(npc.getId(), name, preset);
                this.plugin.getMessageManager().send(player, "npc-pose-saved", Map.of(
                        "id", npc.getId(),
                        "name", name,
                        "pose", preset.getAppearance().getOrDefault("pose", "standing"),
                        "animation", preset.getAnimation().configName(),
                        "ticks", String.valueOf(preset.getAnimationIntervalTicks()),
                        "summary", preset.summary()
                ));
            } catch (IllegalArgumentException exception) {
                this.plugin.getMessageManager().send(player, "npc-pose-invalid-name");
            }
            reopen(player, npc.getId());
            return;
        }

        // Remaining prompt type: clone under the typed id.
        if (this.plugin.getNpcManager().exists(message)) {
            this.plugin.getMessageManager().send(player, "npc-exists", Map.of("id", message));
            reopen(player, npc.getId());
            return;
        }

        try {
            // The clone is placed at the player's location. cloneNPC can reject the id with
            // IllegalArgumentException. If it returns empty, no message is sent and no editor
            // opens.
            Optional<VirtualNPC> clone = this.plugin.getNpcManager().cloneNPC(npc.getId(), message, player.getLocation());
            if (clone.isPresent()) {
                this.plugin.getMessageManager().send(player, "npc-cloned", Map.of("source", npc.getId(), "id", clone.get().getId()));
                // Opens the new clone's editor rather than the source's.
                open(player, clone.get());
            }
        } catch (IllegalArgumentException exception) {
            this.plugin.getMessageManager().send(player, "npc-invalid-id");
            reopen(player, npc.getId());
        }
    }

    private void adjustScale(final Player player, final VirtualNPC npc, final double delta) {
        // Each click changes the scale by plus or minus 0.1, and no bound is applied here. After
        // three minus clicks, 1.0 becomes about 0.7 (floating-point rounding can leave a tiny
        // remainder).
        npc.setScale(npc.getScale() + delta);
        saveRefreshReopen(player, npc);
    }

    private void moveHere(final Player player, final VirtualNPC npc) {
        // The move goes through the NPC manager instead of saveRefreshReopen. reopen then reads
        // the updated NPC back by id.
        this.plugin.getNpcManager().setLocation(npc.getId(), player.getLocation());
        reopen(player, npc.getId());
    }

    private void toggleLook(final Player player, final VirtualNPC npc) {
        npc.setTurnToPlayer(!npc.isTurnToPlayer());
        saveRefreshReopen(player, npc);
    }

    private void toggleSound(final Player player, final VirtualNPC npc) {
        npc.setSoundEnabled(!npc.isSoundEnabled());
        saveRefreshReopen(player, npc);
    }

    private void toggleHologram(final Player player, final VirtualNPC npc) {
        NPCHologram hologram = npc.getHologram();
        // Toggles on the explicit flag. When enabling a hologram with no lines, a yellow line
        // showing the NPC id is added first, so the hologram has something to display.
        boolean enable = !hologram.isExplicitlyEnabled();
        if (enable && hologram.getLines().isEmpty()) hologram.addLine("<yellow>" + npc.getId());
        hologram.setEnabled(enable);
        saveRefreshReopen(player, npc);
    }

    private void clearHologram(final Player player, final VirtualNPC npc) {
        npc.getHologram().clearLines();
        saveRefreshReopen(player, npc);
    }

    private void cycleGlow(final Player player, final VirtualNPC npc) {
        // Example: "gold" has index 2, so the next value is "aqua". "light_purple" has index 6,
        // and (6 + 1) % 7 = 0 gives "off". The comparison is lowercase, so "GOLD" is matched as
        // well.
        int index = GLOW_SEQUENCE.indexOf(npc.getGlowing().toLowerCase(Locale.ROOT));
        npc.setGlowing(GLOW_SEQUENCE.get((index + 1) % GLOW_SEQUENCE.size()));
        saveRefreshReopen(player, npc);
    }

    private void refresh(final Player player, final VirtualNPC npc) {
        // Rebuilds the visible NPC without saving, then redraws the editor.
        this.plugin.getViewerManager().refreshNPC(npc);
        open(player, npc);
    }

    private void nextPosition(final Player player, final VirtualNPC npc) {
        Map<String, NPCPosition> positions = npc.getSavedPositions();
        if (positions.isEmpty()) {
            this.plugin.getMessageManager().send(player, "npc-position-empty");
            return;
        }

        // Copies the keys so they can be reached by index. The cycle order follows the
        // saved-positions map's key iteration order.
        List<String> names = new ArrayList<>(positions.keySet());
        // Stays -1 when the NPC is not at any saved position, so the first step targets index 0.
        int current = -1;
        for (int i = 0; i < names.size(); i++) {
            // Positions are matched within a small tolerance (see samePosition), so a position
            // loaded back from storage still matches its saved entry.
            if (samePosition(npc.getPosition(), positions.get(names.get(i)))) {
                current = i;
                break;
            }
        }

        // Positions whose world is not loaded are reported and skipped; with none loaded the NPC
        // stays where it is.
        for (int step = 1; step <= names.size(); step++) {
            // floorMod wraps around the list. Example with three names and current = 2: step 1
            // gives index 0 and step 2 gives index 1. With size steps, each saved position is
            // tried once, ending on the current one.
            int target = Math.floorMod(current + step, names.size());
            String name = names.get(target);
            NPCPosition position = positions.get(name);
            // A position whose world is null or not loaded is reported and skipped. If no saved
            // world is loaded, the loop ends without moving the NPC or reopening the editor.
            if (position.world() == null || Bukkit.getWorld(position.world()) == null) {
                this.plugin.getMessageManager().send(player, "npc-position-world-missing", Map.of(
                        "id", npc.getId(),
                        "name", name,
                        "world", String.valueOf(position.world()),
                        "x", shortNumber(position.x()),
                        "y", shortNumber(position.y()),
                        "z", shortNumber(position.z()),
                        "yaw", shortNumber(position.yaw()),
                        "pitch", shortNumber(position.pitch())
                ));
                continue;
            }

            // The first loadable position is applied, and the return stops the search.
            this.plugin.getNpcManager().setPosition(npc.getId(), position);
            this.plugin.getMessageManager().send(player, "npc-position-applied", Map.of(
                    "id", npc.getId(),
                    "name", name,
                    "world", position.world(),
                    "x", shortNumber(position.x()),
                    "y", shortNumber(position.y()),
                    "z", shortNumber(position.z()),
                    "yaw", shortNumber(position.yaw()),
                    "pitch", shortNumber(position.pitch())
            ));
            reopen(player, npc.getId());
            return;
        }
    }

    private void nextPose(final Player player, final VirtualNPC npc) {
        Map<String, NPCPosePreset> poses = npc.getSavedPoses();
        if (poses.isEmpty()) {
            this.plugin.getMessageManager().send(player, "npc-pose-empty");
            return;
        }

        List<String> names = new ArrayList<>(poses.keySet());
        int current = -1;
        // The NPC's current state is captured as a preset so it can be matched against the saved
        // ones.
        NPCPosePreset active = NPCPosePreset.from(npc);
        for (int i = 0; i < names.size(); i++) {
            if (samePose(active, poses.get(names.get(i)))) {
                current = i;
                break;
            }
        }

        // This uses the same wrap as nextPosition. With current = -1 it starts at index 0.
        // Example: with three poses and current = 2 it returns to 0. Poses need no world check, so
        // the next one is always applied.
        int target = Math.floorMod(current + 1, names.size());
        String name = names.get(target);
        NPCPosePreset preset = poses.get(name);
        // The pose is applied by name through the manager. The message fields come from the
        // locally fetched preset.
        this.plugin.getNpcManager().applySavedPose(npc.getId(), name);
        this.plugin.getMessageManager().send(player, "npc-pose-applied", Map.of(
                "id", npc.getId(),
                "name", name,
                "pose", preset.getAppearance().getOrDefault("pose", "standing"),
                "animation", preset.getAnimation().configName(),
                "ticks", String.valueOf(preset.getAnimationIntervalTicks()),
                "summary", preset.summary()
        ));
        reopen(player, npc.getId());
    }

    private void prompt(final Player player, final VirtualNPC npc, final PromptType type) {
        // The prompt is stored before the inventory closes. It replaces any earlier pending
        // prompt, so only the latest button pressed counts.
        this.prompts.put(player.getUniqueId(), new Prompt(npc.getId(), type));
        player.closeInventory();
        // The switch covers every PromptType with no default, so adding a constant without a case
        // here fails to compile.
        String text = switch (type) {
            case HOLOGRAM_LINE -> "<yellow>Type a hologram line in chat, or <white>cancel</white>.";
            case POSITION_ID -> "<yellow>Type a saved position name in chat, or <white>cancel</white>.";
            case POSE_ID -> "<yellow>Type a saved pose name in chat, or <white>cancel</white>.";
            case CLONE_ID -> "<yellow>Type the new NPC id in chat, or <white>cancel</white>.";
        };
        player.sendMessage(ColorUtil.parse(text));
    }

    private void saveRefreshReopen(final Player player, final VirtualNPC npc) {
        // The order matters: the change is persisted, the visible NPC is rebuilt, and then the
        // editor is redrawn so it shows the new values.
        this.plugin.getNpcManager().save(npc);
        this.plugin.getViewerManager().refreshNPC(npc);
        open(player, npc);
    }

    private void reopen(final Player player, final String npcId) {
        // Looks the NPC up again by id. If it is gone, nothing opens and the player is left
        // without an inventory.
        this.plugin.getNpcManager().get(npcId).ifPresent(npc -> open(player, npc));
    }

    private static void fill(final Inventory inventory) {
        // A single blank-named pane is put into every slot.
        ItemStack filler = item(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }
    }

    private static ItemStack item(final Material material, final String name, final List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Materials with no item meta get no name or lore and are returned as plain items.
        if (meta != null) {
            meta.displayName(ColorUtil.parse(name));
            meta.lore(lore.stream().map(ColorUtil::parse).toList());
            item.setItemMeta(meta);
        }
        return item;
    }

    private static String shortNumber(final double value) {
        // Locale.US fixes the decimal point regardless of server locale. The value is rounded to
        // two places, so 1.0 becomes "1.00" and 0.333 becomes "0.33".
        return String.format(Locale.US, "%.2f", value);
    }

    private static boolean samePosition(final NPCPosition left, final NPCPosition right) {
        // Coordinates match within 0.0001 and yaw and pitch within 0.01. The left position's world
        // must be non-null, or equals throws.
        return left.world().equals(right.world())
                && Math.abs(left.x() - right.x()) < 0.0001
                && Math.abs(left.y() - right.y()) < 0.0001
                && Math.abs(left.z() - right.z()) < 0.0001
                && Math.abs(left.yaw() - right.yaw()) < 0.01
                && Math.abs(left.pitch() - right.pitch()) < 0.01;
    }

    private static boolean samePose(final NPCPosePreset left, final NPCPosePreset right) {
        // Animations are compared with ==, intervals numerically, and appearance maps with
        // equals(). A pose with the same appearance but a different tick interval does not match.
        return left.getAnimation() == right.getAnimation()
                && left.getAnimationIntervalTicks() == right.getAnimationIntervalTicks()
                && left.getAppearance().equals(right.getAppearance());
    }

    /**
     * Serves only as a marker that carries the NPC id. getInventory() returns null because nothing
     * here needs the holder to reference its inventory.
     */
    private record EditorHolder(String npcId) implements InventoryHolder {
        @Override
        public Inventory getInventory() {
            return null;
        }
    }

    /**
     * Records which NPC a pending chat answer belongs to and how to interpret it.
     */
    private record Prompt(String npcId, PromptType type) {
    }

    private enum PromptType {
        HOLOGRAM_LINE,
        POSITION_ID,
        POSE_ID,
        CLONE_ID
    }
}
