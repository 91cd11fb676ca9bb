// Stand-in for the Paper API (org.bukkit.entity.Entity): plain fields where the server computes.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.scoreboard.Team;

public class Entity {
    private static int nextId = 1;
    private final int entityId = nextId++;
    private final EntityType type;
    private final UUID uniqueId;
    private final EntityScheduler scheduler = new EntityScheduler();
    private Location location;
    private boolean glowing;
    private boolean silent;
    private boolean persistent = true;
    private boolean valid = true;
    private Pose pose = Pose.STANDING;

    public Entity(final EntityType type, final Location location, final UUID uniqueId) {
        this.type = type;
        this.location = location;
        this.uniqueId = uniqueId;
    }

    public int getEntityId() {
        return this.entityId;
    }

    public UUID getUniqueId() {
        return this.uniqueId;
    }

    public Location getLocation() {
        return this.location;
    }

    public World getWorld() {
        return this.location.getWorld();
    }

    /**
     * Always moves the entity and gives true, where the server's teleport can refuse the move and
     * return false.
     */
    public boolean teleport(final Location to) {
        getWorld().entities.remove(this);
        to.getWorld().entities.add(this);
        this.location = to;
        return true;
    }

    public void setRotation(final float yaw, final float pitch) {
        Location at = this.location;
        this.location = new Location(at.getWorld(), at.getX(), at.getY(), at.getZ(), yaw, pitch);
    }

    public void setGlowing(final boolean glowing) {
        this.glowing = glowing;
    }

    public void setSilent(final boolean silent) {
        this.silent = silent;
    }

    public void setPersistent(final boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * The fixed flag is dropped; the server uses it to keep the pose from being changed by the
     * game.
     */
    public void setPose(final Pose pose, final boolean fixed) {
        this.pose = pose;
    }

    /** Every player in the same world tracks the entity here. */
    public Set<Player> getTrackedBy() {
        Set<Player> players = new HashSet<>(getWorld().getPlayers());
        players.remove(this);
        return players;
    }

    public EntityScheduler getScheduler() {
        return this.scheduler;
    }

    public boolean isValid() {
        return this.valid;
    }

    public void remove() {
        this.valid = false;
        getWorld().entities.remove(this);
    }

    @Override
    public String toString() {
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().getEntryTeam(this.uniqueId.toString());
        return "#" + this.entityId + " " + this.type + " " + this.location
                + " glowing=" + this.glowing + (team == null ? "" : " team-color=" + team.color())
                + " silent=" + this.silent + " persistent=" + this.persistent + " pose=" + this.pose;
    }
}
