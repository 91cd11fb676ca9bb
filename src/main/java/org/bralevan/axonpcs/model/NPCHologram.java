package org.bralevan.axonpcs.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Optional hologram lines owned directly by an NPC.
 */
public final class NPCHologram {
    /**
     * Kept separate from line content, so a hologram can be switched on with no lines and still
     * render nothing until a line is added.
     */
    private boolean enabled;
    private double offsetY = 2.25D;
    private String billboard = "CENTER";
    private boolean shadowed = true;
    private String background = "transparent";
    private final List<String> lines = new ArrayList<>();

    public NPCHologram() {
    }

    private NPCHologram(NPCHologram source) {
        this.enabled = source.enabled;
        this.offsetY = source.offsetY;
        this.billboard = source.billboard;
        this.shadowed = source.shadowed;
        this.background = source.background;
        // Copies the strings into this instance's own list, so later edits to either hologram
        // leave the other unchanged.
        this.lines.addAll(source.lines);
    }

    /** @return a copy of this hologram with its own line list */
    public NPCHologram copy() {
        return new NPCHologram(this);
    }

    /** @return {@code true} when the hologram is enabled and has at least one line. */
    public boolean isEnabled() {
        // Both conditions are needed: an enabled hologram whose lines were all removed or cleared
        // reports disabled here.
        return enabled && !lines.isEmpty();
    }

    /** @return the raw enabled flag, regardless of whether any lines exist */
    public boolean isExplicitlyEnabled() {
        return enabled;
    }

    /**
     * @param enabled whether the hologram is enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** @return vertical offset of the hologram relative to the NPC */
    public double getOffsetY() {
        return offsetY;
    }

    /**
     * @param offsetY vertical offset relative to the NPC; clamped to the range -16 to 32
     */
    public void setOffsetY(double offsetY) {
        // Clamps instead of rejecting, so 40 is stored as 32 and -20 as -16.
        this.offsetY = Math.max(-16.0D, Math.min(32.0D, offsetY));
    }

    /** @return billboard mode name */
    public String getBillboard() {
        return billboard;
    }

    /**
     * @param billboard billboard mode ({@code FIXED}, {@code VERTICAL},
     *                  {@code HORIZONTAL}, or {@code CENTER}); invalid input falls back to
     *                  {@code CENTER}
     */
    public void setBillboard(String billboard) {
        if (billboard == null || billboard.isBlank()) {
            this.billboard = "CENTER";
            return;
        }
        // Normalizes before matching, so " vertical " and "Vertical" both store "VERTICAL";
        // unknown names fall back to CENTER.
        String normalized = billboard.trim().replace('-', '_').toUpperCase(Locale.ROOT);
        this.billboard = switch (normalized) {
            case "FIXED", "VERTICAL", "HORIZONTAL", "CENTER" -> normalized;
            default -> "CENTER";
        };
    }

    /** @return whether the text is drawn with a shadow */
    public boolean isShadowed() {
        return shadowed;
    }

    /**
     * @param shadowed whether the text is drawn with a shadow
     */
    public void setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
    }

    /** @return raw background string */
    public String getBackground() {
        return background;
    }

    /**
     * @param background background value; blank input falls back to
     *                   {@code transparent}
     */
    public void setBackground(String background) {
        // Unlike the billboard, any non-blank value is kept as given, only trimmed.
        this.background = background == null || background.isBlank() ? "transparent" : background.trim();
    }

    /** @return immutable copy of the configured lines */
    public List<String> getLines() {
        return List.copyOf(lines);
    }

    /**
     * @param lines new lines; {@code null} clears the lines and blank lines are skipped
     */
    public void setLines(List<String> lines) {
        // Clears first, so a null list empties the lines instead of leaving the old ones in place.
        this.lines.clear();
        if (lines == null) {
            return;
        }
        for (String line : lines) {
            if (line != null && !line.isBlank()) {
                // Lines are stored untrimmed; only null or blank entries are dropped.
                this.lines.add(line);
            }
        }
    }

    /**
     * @param line line to append; blank input is ignored, otherwise the hologram is enabled
     */
    public void addLine(String line) {
        if (line != null && !line.isBlank()) {
            lines.add(line);
            // Adding a line turns the hologram on, but removing or clearing lines never turns it
            // off.
            enabled = true;
        }
    }

    /**
     * @param index zero-based line index
     * @param line replacement line; blank input is ignored
     * @return {@code true} when the line was replaced
     */
    public boolean setLine(int index, String line) {
        // An out-of-range index or a blank line returns false and changes nothing, so callers
        // cannot use this to append.
        if (index < 0 || index >= lines.size() || line == null || line.isBlank()) {
            return false;
        }
        lines.set(index, line);
        return true;
    }

    /**
     * @param index zero-based line index
     * @return {@code true} when a line was removed
     */
    public boolean removeLine(int index) {
        if (index < 0 || index >= lines.size()) {
            return false;
        }
        lines.remove(index);
        return true;
    }

    /** Removes all configured lines without touching the other settings. */
    public void clearLines() {
        lines.clear();
    }

    /** @return all lines joined with newlines */
    public String text() {
        return String.join("\n", lines);
    }
}
