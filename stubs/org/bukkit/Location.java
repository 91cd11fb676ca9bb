// Stand-in for the Paper API (org.bukkit.Location).
package org.bukkit;

public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public Location(final World world, final double x, final double y, final double z) {
        this(world, x, y, z, 0F, 0F);
    }

    public Location(final World world, final double x, final double y, final double z, final float yaw, final float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return this.world;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    public float getYaw() {
        return this.yaw;
    }

    public float getPitch() {
        return this.pitch;
    }

    /**
     * Bukkit throws for locations in different worlds; this stub ignores worlds.
     */
    public double distanceSquared(final Location other) {
        return Math.pow(this.x - other.x, 2) + Math.pow(this.y - other.y, 2) + Math.pow(this.z - other.z, 2);
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s %.2f %.2f %.2f yaw=%.1f pitch=%.1f",
                this.world == null ? null : this.world.getName(), this.x, this.y, this.z, this.yaw, this.pitch);
    }
}
