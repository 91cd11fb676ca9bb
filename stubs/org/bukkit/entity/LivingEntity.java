// Stand-in for the Paper API (org.bukkit.entity.LivingEntity): animations are counted, not drawn.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<String, Integer> animations = new TreeMap<>();
    private boolean ai = true;

    public LivingEntity(final EntityType type, final Location location, final UUID uniqueId) {
        super(type, location, uniqueId);
    }

    public void setAI(final boolean ai) {
        this.ai = ai;
    }

    public AttributeInstance getAttribute(final Attribute attribute) {
        return this.attributes.computeIfAbsent(attribute, ignored -> new AttributeInstance());
    }

    public void swingMainHand() {
        this.animations.merge("swing_main_hand", 1, Integer::sum);
    }

    public void swingOffHand() {
        this.animations.merge("swing_off_hand", 1, Integer::sum);
    }

    /**
     * The yaw is dropped; the server uses it for the direction of the hurt tilt.
     */
    public void playHurtAnimation(final float yaw) {
        this.animations.merge("hurt", 1, Integer::sum);
    }

    @Override
    public String toString() {
        return super.toString() + " ai=" + this.ai + " scale=" + getAttribute(Attribute.SCALE).getBaseValue() + " animations=" + this.animations;
    }
}
