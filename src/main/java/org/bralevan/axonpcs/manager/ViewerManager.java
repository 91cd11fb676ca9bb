/*
 * Shows each NPC as a real entity of its type, spawned non-persistent with its AI off, plus an
 * optional text display above it for the hologram. spawn records the entities under the NPC id and
 * starts a task on the entity's own scheduler each tick. The task turns the NPC toward a nearby
 * player and plays its animation, reading those settings live from the VirtualNPC. despawn removes
 * the entities, the glow team entry and the model. Settings such as type, scale, glow or hologram
 * reach a live entity only through refreshNPC, which respawns it.
 */
package org.bralevan.axonpcs.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bralevan.axonpcs.AxoNPCsPlugin;
import org.bralevan.axonpcs.integration.ModelHookManager;
import org.bralevan.axonpcs.model.NPCHologram;
import org.bralevan.axonpcs.model.NPCPosition;
import org.bralevan.axonpcs.model.VirtualNPC;
import org.bralevan.axonpcs.util.ColorUtil;
import org.bralevan.axonpcs.util.ItemStorageUtil;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.entity.TextDisplay;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Shows each NPC as a real, non-persistent entity of its type, with a text display above it for the hologram.
 */
public final class ViewerManager {
    /**
     * 10 blocks squared, which is 100. It is compared with distanceSquared so that no square root
     * is needed.
     */
    private static final double TURN_RANGE_SQUARED = 10D * 10D;

    private final AxoNPCsPlugin plugin;
    private final ModelHookManager modelHookManager;
    /** The entities showing each NPC by id: the NPC first, then its hologram if any. */
    private final Map<String, List<Entity>> spawned = new ConcurrentHashMap<>();

    public ViewerManager(final AxoNPCsPlugin plugin, final ModelHookManager modelHookManager) {
        this.plugin = plugin;
        this.modelHookManager = modelHookManager;
    }

    public int viewerCount(final VirtualNPC npc) {
        List<Entity> entities = this.spawned.get(npc.getId());
        // Index 0 is the NPC entity, and getTrackedBy gives the players whose clients track it. An
        // NPC that was never spawned, for example because its world is not loaded, counts 0.
        return entities == null ? 0 : entities.get(0).getTrackedBy().size();
    }

    public void refreshNPC(final VirtualNPC npc) {
        // Despawning first removes the old entities and team entry before spawn replaces the map
        // entry. Otherwise the old entities would remain, no longer tracked by the map.
        despawn(npc);
        spawn(npc);
    }

    /** Skipped while the NPC's world is not loaded. */
    public void spawn(final VirtualNPC npc) {
        NPCPosition position = npc.getPosition();
        World world = Bukkit.getWorld(position.world());
        // With no world there is no entity and no map entry. The model update below is also
        // skipped.
        if (world == null) return;

        Location location = new Location(world, position.x(), position.y(), position.z(), position.yaw(), position.pitch());
        // The type is the upper-case constant name, such as "PIG".
        Entity entity = world.spawnEntity(location, EntityType.valueOf(npc.getType()));
        // A mutable list, so the hologram can be appended after the NPC entity.
        List<Entity> entities = new ArrayList<>(List.of(entity));
        // Not saved with the chunk. The NPC comes back from npcs.yml at the next enable instead.
        entity.setPersistent(false);
        entity.setSilent(!npc.isSoundEnabled());
        if (entity instanceof LivingEntity living) {
            living.setAI(false);
            // getAttribute gives null for entities without a SCALE attribute, and those keep their
            // normal size.
            AttributeInstance scale = living.getAttribute(Attribute.SCALE);
            if (scale != null) scale.setBaseValue(npc.getScale());
        }
        glow(entity, npc.getGlowing());
        String pose = npc.getAppearance().get("pose");
        if (pose != null) {
            try {
                // A token such as " sitting " becomes SITTING. The true argument fixes the pose,
                // and unknown names are ignored.
                entity.setPose(Pose.valueOf(pose.trim().toUpperCase(Locale.ROOT)), true);
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (npc.getHologram().isEnabled()) entities.add(hologram(location, npc.getHologram()));
        this.spawned.put(npc.getId(), entities);
        // The id of the NPC entity, not of the hologram.
        npc.setEntityId(entity.getEntityId());

        AtomicLong ticks = new AtomicLong();
        // The counter starts at 0 and is incremented before behave runs, so the first run sees
        // tick 1. The task starts after 1 tick and repeats every tick.
        entity.getScheduler().runAtFixedRate(this.plugin, task -> behave(npc, entity, ticks.incrementAndGet()), null, 1L, 1L);
        this.modelHookManager.update(npc);
    }

    public void despawn(final VirtualNPC npc) {
        List<Entity> entities = this.spawned.remove(npc.getId());
        if (entities != null) {
            // The team entry is the entity's UUID string, the same form that glow adds.
            String entry = entities.get(0).getUniqueId().toString();
            Team team = Bukkit.getScoreboardManager().getMainScoreboard().getEntryTeam(entry);
            if (team != null) team.removeEntry(entry);
            entities.forEach(Entity::remove);
        }
        // Runs even when nothing was spawned, so a model is removed regardless.
        this.modelHookManager.removeModel(npc);
    }

    /** Runs every tick on the entity's scheduler, so it ends with the entity. */
    private static void behave(final VirtualNPC npc, final Entity entity, final long tick) {
        if (npc.isTurnToPlayer()) turnToNearestPlayer(entity);
        // With an interval of 40, the animation plays on ticks 40, 80 and so on. Entities that are
        // not living only turn.
        if (tick % npc.getAnimationIntervalTicks() != 0 || !(entity instanceof LivingEntity living)) return;
        switch (npc.getAnimation()) {
            case SWING_MAIN_HAND -> living.swingMainHand();
            case SWING_OFF_HAND -> living.swingOffHand();
            case HURT -> living.playHurtAnimation(0F);
            default -> {
            }
        }
    }

    private static void turnToNearestPlayer(final Entity entity) {
        Location from = entity.getLocation();
        Player nearest = null;
        // best starts at the range, so only players within 10 blocks count. With <=, a later
        // player at an equal distance wins.
        double best = TURN_RANGE_SQUARED;
        for (Player player : entity.getWorld().getPlayers()) {
            double distance = player.getLocation().distanceSquared(from);
            if (distance <= best) {
                best = distance;
                nearest = player;
            }
        }
        if (nearest == null) return;
        Location to = nearest.getLocation();
        double dx = to.getX() - from.getX();
        double dy = to.getY() - from.getY();
        double dz = to.getZ() - from.getZ();
        // Yaw 0 faces +z. A player at dx=0, dz=5 gives yaw 0, and one at dx=5, dz=0 gives
        // atan2(-5, 0) = -90. A player 1 block up and 1 block away gives pitch -45, which looks
        // upward.
        entity.setRotation((float) Math.toDegrees(Math.atan2(-dx, dz)), (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz))));
    }

    /** "off" is not glowing; a colour name puts the entity in a scoreboard team of that colour. */
    private static void glow(final Entity entity, final String glowing) {
        if (glowing == null || glowing.equalsIgnoreCase("off")) return;
        entity.setGlowing(true);
        // An unknown colour name still glows, since setGlowing ran above, but it gets no team and
        // so keeps the default glow colour.
        NamedTextColor color = NamedTextColor.NAMES.value(glowing.toLowerCase(Locale.ROOT));
        if (color == null) return;
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        // One team per colour, such as "axonpcs_red", is shared by every NPC glowing in that
        // colour and created on first use.
        Team team = scoreboard.getTeam("axonpcs_" + color);
        if (team == null) {
            team = scoreboard.registerNewTeam("axonpcs_" + color);
            team.color(color);
        }
        team.addEntry(entity.getUniqueId().toString());
    }

    private static TextDisplay hologram(final Location at, final NPCHologram hologram) {
        // The display stands straight above the NPC, raised by the offset, and its rotation is not
        // copied.
        Location location = new Location(at.getWorld(), at.getX(), at.getY() + hologram.getOffsetY(), at.getZ());
        TextDisplay display = (TextDisplay) at.getWorld().spawnEntity(location, EntityType.TEXT_DISPLAY);
        display.setPersistent(false);
        display.text(ColorUtil.parse(hologram.text()));
        display.setBillboard(Display.Billboard.valueOf(hologram.getBillboard()));
        display.setShadowed(hologram.isShadowed());
        // "transparent" becomes ARGB 0, which is fully clear. A colour that parseColor cannot read
        // returns null and leaves the default background.
        Color background = hologram.getBackground().equalsIgnoreCase("transparent")
                ? Color.fromARGB(0) : ItemStorageUtil.parseColor(hologram.getBackground());
        if (background != null) display.setBackgroundColor(background);
        return display;
    }
}
