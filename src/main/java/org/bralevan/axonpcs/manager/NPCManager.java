/*
 * Holds the NPCs in memory by id and mirrors each one into npcs.yml as one top-level section per
 * id. load turns every section into a VirtualNPC. Each mutating method changes the object,
 * rewrites that NPC's whole section through save and writes the entire file. Methods that change
 * what players see also respawn the NPC through the viewer manager. Loading does not spawn
 * anything; the caller spawns the loaded NPCs. all returns a snapshot, so callers can iterate it
 * while the map changes.
 */
package org.bralevan.axonpcs.manager;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bralevan.axonpcs.AxoNPCsPlugin;
import org.bralevan.axonpcs.model.NPCAnimation;
import org.bralevan.axonpcs.model.NPCHologram;
import org.bralevan.axonpcs.model.NPCPosePreset;
import org.bralevan.axonpcs.model.NPCPosition;
import org.bralevan.axonpcs.model.VirtualNPC;
import org.bralevan.axonpcs.util.IdValidator;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps the NPCs by id and stores them in npcs.yml, one section per id, written on every change.
 */
public final class NPCManager {
    private final AxoNPCsPlugin plugin;
    private final File file;
    /**
     * The in-memory YAML tree. set calls edit it, and write flushes the whole tree. Top-level
     * values that are not sections are never loaded, yet they stay in the tree and are written
     * back.
     */
    private final YamlConfiguration data;
    private final Map<String, VirtualNPC> npcs = new ConcurrentHashMap<>();

    public NPCManager(final AxoNPCsPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "npcs.yml");
        this.data = YamlConfiguration.loadConfiguration(this.file);
    }

    public void load() {
        // getKeys(false) gives only the top-level keys, which are the NPC ids.
        for (String id : this.data.getKeys(false)) {
            ConfigurationSection section = this.data.getConfigurationSection(id);
            if (section != null) this.npcs.put(id, read(id, section));
        }
    }

    public Collection<VirtualNPC> all() {
        // A copy, so the spawn and despawn loops in the plug-in are unaffected if NPCs are added
        // or removed meanwhile.
        return List.copyOf(this.npcs.values());
    }

    public Optional<VirtualNPC> get(final String id) {
        return Optional.ofNullable(this.npcs.get(id));
    }

    public boolean exists(final String id) {
        return this.npcs.containsKey(id);
    }

    /** @throws IllegalArgumentException when the id is not valid */
    public VirtualNPC create(final String id, final String type, final Location location) {
        // The id is validated first, so an invalid id throws before the map or the file changes.
        VirtualNPC npc = new VirtualNPC(IdValidator.requireValid(id), type, NPCPosition.from(location));
        add(npc);
        return npc;
    }

    /** @return false when there is no such NPC */
    public boolean delete(final String id) {
        // The NPC is removed from the map first, then its entities, then its section. Setting the
        // id to null drops the whole section, including saved positions and poses.
        VirtualNPC npc = this.npcs.remove(id);
        if (npc == null) return false;
        this.plugin.getViewerManager().despawn(npc);
        this.data.set(id, null);
        write();
        return true;
    }

    public void save(final VirtualNPC npc) {
        String path = npc.getId() + ".";
        // The old section is cleared first so that entries removed from the appearance,
        // saved-position or saved-pose maps do not linger from the previous write.
        this.data.set(npc.getId(), null);
        // Stored in lower case and upper-cased again by read, so a PIG is written as "pig".
        this.data.set(path + "type", npc.getType().toLowerCase(Locale.ROOT));
        this.data.set(path + "position", position(npc.getPosition()));
        this.data.set(path + "scale", npc.getScale());
        this.data.set(path + "turn-to-player", npc.isTurnToPlayer());
        this.data.set(path + "sound", npc.isSoundEnabled());
        this.data.set(path + "glowing", npc.getGlowing());
        this.data.set(path + "model", npc.getModel());
        this.data.set(path + "appearance", npc.getAppearance());
        // configName writes SWING_OFF_HAND as swing_off_hand, and NPCAnimation.parse reads it
        // back.
        this.data.set(path + "animation", npc.getAnimation().configName());
        this.data.set(path + "animation-interval-ticks", npc.getAnimationIntervalTicks());
        NPCHologram hologram = npc.getHologram();
        // The stored flag is isExplicitlyEnabled, while spawn tests isEnabled.
        this.data.set(path + "hologram.enabled", hologram.isExplicitlyEnabled());
        this.data.set(path + "hologram.offset-y", hologram.getOffsetY());
        this.data.set(path + "hologram.billboard", hologram.getBillboard());
        this.data.set(path + "hologram.shadowed", hologram.isShadowed());
        this.data.set(path + "hologram.background", hologram.getBackground());
        this.data.set(path + "hologram.lines", hologram.getLines());
        // Each saved position becomes a nested section under its name, in the map's insertion
        // order.
        npc.getSavedPositions().forEach((name, position) -> this.data.set(path + "saved-positions." + name, position(position)));
        npc.getSavedPoses().forEach((name, preset) -> {
            this.data.set(path + "saved-poses." + name + ".appearance", preset.getAppearance());
            this.data.set(path + "saved-poses." + name + ".animation", preset.getAnimation().configName());
            this.data.set(path + "saved-poses." + name + ".animation-interval-ticks", preset.getAnimationIntervalTicks());
        });
        write();
    }

    /** Saves and moves the visible NPC. */
    public void setLocation(final String id, final Location location) {
        // The world name comes from the location's world.
        setPosition(id, NPCPosition.from(location));
    }

    public void setPosition(final String id, final NPCPosition position) {
        get(id).ifPresent(npc -> {
            npc.setPosition(position);
            // Saved before the refresh, so the file already holds the new position when the NPC
            // respawns there.
            save(npc);
            this.plugin.getViewerManager().refreshNPC(npc);
        });
    }

    /**
     * Nothing visible changes here, so there is no refresh. An unknown id does nothing, and an
     * existing name is overwritten.
     */
    public void savePosition(final String id, final String name, final NPCPosition position) {
        get(id).ifPresent(npc -> {
            npc.getSavedPositions().put(name, position);
            save(npc);
        });
    }

    public void savePose(final String id, final String name, final NPCPosePreset preset) {
        get(id).ifPresent(npc -> {
            npc.getSavedPoses().put(name, preset);
            save(npc);
        });
    }

    /** Copies the pose's appearance, animation and interval onto the NPC, saves and refreshes it. */
    public void applySavedPose(final String id, final String name) {
        get(id).ifPresent(npc -> {
            NPCPosePreset preset = npc.getSavedPoses().get(name);
            // An unknown pose name leaves the NPC untouched and writes nothing.
            if (preset == null) return;
            // Clearing before copying replaces the tokens rather than merging them, so a "pose"
            // token that the preset lacks is dropped.
            npc.getAppearance().clear();
            npc.getAppearance().putAll(preset.getAppearance());
            npc.setAnimation(preset.getAnimation());
            npc.setAnimationIntervalTicks(preset.getAnimationIntervalTicks());
            save(npc);
            this.plugin.getViewerManager().refreshNPC(npc);
        });
    }

    /**
     * @return the saved and spawned copy at the location, or empty when the source is missing
     * @throws IllegalArgumentException when the new id is not valid
     */
    public Optional<VirtualNPC> cloneNPC(final String sourceId, final String newId, final Location location) {
        // Checked before the source lookup, so an invalid new id throws even when the source is
        // missing.
        IdValidator.requireValid(newId);
        return get(sourceId).map(source -> {
            VirtualNPC clone = source.copy(newId, NPCPosition.from(location));
            add(clone);
            return clone;
        });
    }

    private void add(final VirtualNPC npc) {
        // The order is map, file, world: the NPC is findable by id and saved before it is spawned.
        this.npcs.put(npc.getId(), npc);
        save(npc);
        this.plugin.getViewerManager().spawn(npc);
    }

    private void write() {
        try {
            this.data.save(this.file);
        } catch (IOException exception) {
            this.plugin.getLogger().log(Level.SEVERE, "Could not save " + this.file, exception);
        }
    }

    private static VirtualNPC read(final String id, final ConfigurationSection section) {
        // A missing type defaults to villager. It is upper-cased to match the EntityType constant
        // names that spawn uses.
        VirtualNPC npc = new VirtualNPC(id, section.getString("type", "villager").toUpperCase(Locale.ROOT),
                position(section.getConfigurationSection("position")));
        // setScale clamps the value, so a stored 20 loads as 16 and 0 loads as 0.1.
        npc.setScale(section.getDouble("scale", 1D));
        npc.setTurnToPlayer(section.getBoolean("turn-to-player", false));
        npc.setSoundEnabled(section.getBoolean("sound", false));
        npc.setGlowing(section.getString("glowing", "off"));
        npc.setModel(section.getString("model"));
        npc.getAppearance().putAll(strings(section.getConfigurationSection("appearance")));
        npc.setAnimation(NPCAnimation.parse(section.getString("animation")));
        // The default is 40 ticks, and setAnimationIntervalTicks raises 0 or negative values to 1.
        npc.setAnimationIntervalTicks(section.getInt("animation-interval-ticks", 40));

        ConfigurationSection hologramSection = section.getConfigurationSection("hologram");
        // Without a hologram section, the hologram keeps the defaults of its constructor.
        if (hologramSection != null) {
            NPCHologram hologram = npc.getHologram();
            hologram.setEnabled(hologramSection.getBoolean("enabled", false));
            hologram.setOffsetY(hologramSection.getDouble("offset-y", 2.25D));
            hologram.setBillboard(hologramSection.getString("billboard"));
            hologram.setShadowed(hologramSection.getBoolean("shadowed", true));
            hologram.setBackground(hologramSection.getString("background"));
            hologram.setLines(hologramSection.getStringList("lines"));
        }

        ConfigurationSection positions = section.getConfigurationSection("saved-positions");
        if (positions != null) {
            for (String name : positions.getKeys(false)) {
                npc.getSavedPositions().put(name, position(positions.getConfigurationSection(name)));
            }
        }
        ConfigurationSection poses = section.getConfigurationSection("saved-poses");
        if (poses != null) {
            for (String name : poses.getKeys(false)) {
                ConfigurationSection pose = poses.getConfigurationSection(name);
                NPCPosePreset preset = new NPCPosePreset();
                preset.setAppearance(strings(pose.getConfigurationSection("appearance")));
                preset.setAnimation(pose.getString("animation"));
                preset.setAnimationIntervalTicks(pose.getInt("animation-interval-ticks", 40));
                npc.getSavedPoses().put(name, preset);
            }
        }
        return npc;
    }

    private static NPCPosition position(final ConfigurationSection section) {
        // Missing coordinates default to 0. Yaw and pitch are read as doubles and narrowed to
        // float.
        return new NPCPosition(section.getString("world"), section.getDouble("x", 0D), section.getDouble("y", 0D),
                section.getDouble("z", 0D), (float) section.getDouble("yaw", 0D), (float) section.getDouble("pitch", 0D));
    }

    private static Map<String, Object> position(final NPCPosition position) {
        // A LinkedHashMap keeps the keys in the order world, x, y, z, yaw, pitch. This keeps the
        // written file identical between saves, which the round-trip test compares byte for byte.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("world", position.world());
        values.put("x", position.x());
        values.put("y", position.y());
        values.put("z", position.z());
        values.put("yaw", position.yaw());
        values.put("pitch", position.pitch());
        return values;
    }

    private static Map<String, String> strings(final ConfigurationSection section) {
        Map<String, String> values = new LinkedHashMap<>();
        // A missing section gives an empty map, and each value is read as a string.
        if (section != null) section.getKeys(false).forEach(key -> values.put(key, section.getString(key)));
        return values;
    }
}
