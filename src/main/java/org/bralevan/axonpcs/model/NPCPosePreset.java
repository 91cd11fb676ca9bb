package org.bralevan.axonpcs.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Small reusable appearance/pose bundle for NPCs.
 */
public final class NPCPosePreset {
    /**
     * Insertion order is kept, so the map prints its tokens in the order they were set.
     */
    private final Map<String, String> appearance = new LinkedHashMap<>();
    private NPCAnimation animation = NPCAnimation.NONE;
    private long animationIntervalTicks = 40L;

    public NPCPosePreset() {
    }

    /** @return a preset snapshot copied from the provided NPC */
    public static NPCPosePreset from(VirtualNPC npc) {
        NPCPosePreset preset = new NPCPosePreset();
        // Goes through the setters so the NPC's values are normalized and the interval is clamped
        // the same way as manual edits.
        preset.setAppearance(npc.getAppearance());
        preset.setAnimation(npc.getAnimation());
        preset.setAnimationIntervalTicks(npc.getAnimationIntervalTicks());
        return preset;
    }

    /** @return a copy of this preset */
    public NPCPosePreset copy() {
        NPCPosePreset copy = new NPCPosePreset();
        // Passing this preset's own map is fine because the setter only reads the argument after
        // clearing the copy's separate map.
        copy.setAppearance(this.appearance);
        copy.setAnimation(this.animation);
        copy.setAnimationIntervalTicks(this.animationIntervalTicks);
        return copy;
    }

    /** @return immutable appearance map captured by the preset */
    public Map<String, String> getAppearance() {
        return Collections.unmodifiableMap(appearance);
    }

    /**
     * Replaces the preset appearance map.
     */
    public void setAppearance(Map<String, String> values) {
        appearance.clear();
        if (values == null) {
            return;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            setAppearance(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Sets one appearance token. Empty key/value removes the token instead of storing a no-op.
     */
    public void setAppearance(String key, String value) {
        String normalizedKey = normalizeKey(key);
        // A blank key normalizes to "" and a blank value removes the key, so a preset never stores
        // an empty token.
        if (normalizedKey.isBlank() || value == null || value.isBlank()) {
            appearance.remove(normalizedKey);
            return;
        }
        // Values are trimmed but keep their case; only keys are lowercased.
        appearance.put(normalizedKey, value.trim());
    }

    /** @return animation state bundled in this preset */
    public NPCAnimation getAnimation() {
        return animation;
    }

    /** @param animation bundled animation; {@code null} resets to {@link NPCAnimation#NONE} */
    public void setAnimation(NPCAnimation animation) {
        this.animation = animation == null ? NPCAnimation.NONE : animation;
    }

    /** @param animation animation name accepted by {@link NPCAnimation#parse(String)} */
    public void setAnimation(String animation) {
        setAnimation(NPCAnimation.parse(animation));
    }

    /** @return bundled animation cadence in ticks */
    public long getAnimationIntervalTicks() {
        return animationIntervalTicks;
    }

    /** @param ticks animation cadence in ticks; clamped to at least one tick */
    public void setAnimationIntervalTicks(long ticks) {
        // Clamps to one, so 0 or a negative interval is stored as 1.
        this.animationIntervalTicks = Math.max(1L, ticks);
    }

    /** @return compact one-line description */
    public String summary() {
        // Looks up the already normalized key "pose"; a missing pose is shown as "standing".
        String pose = appearance.getOrDefault("pose", "standing");
        return "pose=" + pose.toLowerCase(Locale.ROOT)
                + ", animation=" + animation.configName()
                + ", appearance=" + (appearance.isEmpty() ? "none" : appearance);
    }

    private static String normalizeKey(String input) {
        return input == null ? "" : input.trim().replace('-', '_').toLowerCase(Locale.ROOT);
    }
}
