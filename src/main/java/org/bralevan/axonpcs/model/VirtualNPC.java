package org.bralevan.axonpcs.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One NPC as stored in npcs.yml; the entity that shows it is spawned by the ViewerManager.
 */
public final class VirtualNPC {
    private final String id;
    /**
     * Final. Changing the type means creating a new NPC.
     */
    private final String type;
    private final NPCHologram hologram;
    /** Appearance tokens, such as "pose"; insertion-ordered like the saved maps below. */
    private final Map<String, String> appearance = new LinkedHashMap<>();
    private final Map<String, NPCPosition> savedPositions = new LinkedHashMap<>();
    private final Map<String, NPCPosePreset> savedPoses = new LinkedHashMap<>();
    private NPCPosition position;
    private double scale = 1D;
    private boolean turnToPlayer;
    private boolean soundEnabled;
    private String glowing = "off";
    private String model;
    private NPCAnimation animation = NPCAnimation.NONE;
    /**
     * Matches the default read uses for a missing interval.
     */
    private long animationIntervalTicks = 40L;
    private int entityId = -1;

    public VirtualNPC(final String id, final String type, final NPCPosition position) {
        this(id, type, position, new NPCHologram());
    }

    private VirtualNPC(final String id, final String type, final NPCPosition position, final NPCHologram hologram) {
        this.id = id;
        this.type = type;
        this.position = position;
        this.hologram = hologram;
    }

    /** @return a deep copy under another id and position; hologram and saved poses are copied, not shared */
    public VirtualNPC copy(final String newId, final NPCPosition newPosition) {
        VirtualNPC copy = new VirtualNPC(newId, this.type, newPosition, this.hologram.copy());
        copy.scale = this.scale;
        copy.turnToPlayer = this.turnToPlayer;
        copy.soundEnabled = this.soundEnabled;
        copy.glowing = this.glowing;
        copy.model = this.model;
        copy.animation = this.animation;
        copy.animationIntervalTicks = this.animationIntervalTicks;
        // Values are strings, so copying the map copies the tokens.
        copy.appearance.putAll(this.appearance);
        // Positions are records and cannot change, so sharing them between the two maps is
        // harmless.
        copy.savedPositions.putAll(this.savedPositions);
        // Presets can be changed, so each one is copied. Editing a pose on the clone leaves the
        // source alone.
        this.savedPoses.forEach((name, preset) -> copy.savedPoses.put(name, preset.copy()));
        return copy;
    }

    public String getId() {
        return this.id;
    }

    /** @return the entity type name, upper case */
    public String getType() {
        return this.type;
    }

    public NPCPosition getPosition() {
        return this.position;
    }

    public void setPosition(final NPCPosition position) {
        this.position = position;
    }

    public double getScale() {
        return this.scale;
    }

    /** @param scale clamped to 0.1 - 16 */
    public void setScale(final double scale) {
        // For example, 20 becomes 16 and 0 becomes 0.1.
        this.scale = Math.max(0.1D, Math.min(16D, scale));
    }

    public boolean isTurnToPlayer() {
        return this.turnToPlayer;
    }

    public void setTurnToPlayer(final boolean turnToPlayer) {
        this.turnToPlayer = turnToPlayer;
    }

    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    public void setSoundEnabled(final boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    /** @return a glow colour name, or "off" */
    public String getGlowing() {
        return this.glowing;
    }

    public void setGlowing(final String glowing) {
        this.glowing = glowing;
    }

    /** @return the model id for the model plug-ins, or null */
    public String getModel() {
        return this.model;
    }

    public void setModel(final String model) {
        this.model = model;
    }

    /** @return the live appearance map */
    public Map<String, String> getAppearance() {
        return this.appearance;
    }

    public NPCAnimation getAnimation() {
        return this.animation;
    }

    public void setAnimation(final NPCAnimation animation) {
        this.animation = animation;
    }

    public long getAnimationIntervalTicks() {
        return this.animationIntervalTicks;
    }

    /** @param ticks clamped to at least one tick */
    public void setAnimationIntervalTicks(final long ticks) {
        // 0 or a negative value becomes 1, since behave takes the tick modulo this value.
        this.animationIntervalTicks = Math.max(1L, ticks);
    }

    public NPCHologram getHologram() {
        return this.hologram;
    }

    /** @return the live map of saved positions by name */
    public Map<String, NPCPosition> getSavedPositions() {
        return this.savedPositions;
    }

    /** @return the live map of saved poses by name */
    public Map<String, NPCPosePreset> getSavedPoses() {
        return this.savedPoses;
    }

    /** @return the id of the entity spawned for this NPC, or -1 before the first spawn */
    public int getEntityId() {
        return this.entityId;
    }

    public void setEntityId(final int entityId) {
        this.entityId = entityId;
    }
}
