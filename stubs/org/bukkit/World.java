// Stand-in for the Paper API (org.bukkit.World): a named list of live entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

public class World {
    /** Live entities in this world, players included; kept by the stand-in server. */
    public final List<Entity> entities = new ArrayList<>();
    private final String name;

    public World(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public List<Player> getPlayers() {
        return this.entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public Entity spawnEntity(final Location location, final EntityType type) {
        Entity entity = type == EntityType.TEXT_DISPLAY ? new TextDisplay(location) : new LivingEntity(type, location, UUID.randomUUID());
        this.entities.add(entity);
        return entity;
    }
}
