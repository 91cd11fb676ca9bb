package org.bralevan.axonpcs.model;

import org.bukkit.Location;

/**
 * Where an NPC stands: world name, coordinates and rotation.
 */
public record NPCPosition(String world, double x, double y, double z, float yaw, float pitch) {
    public static NPCPosition from(final Location location) {
        // The world is kept by name, so the position can be resolved again after a restart. The
        // location must have a world.
        return new NPCPosition(location.getWorld().getName(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch());
    }
}
