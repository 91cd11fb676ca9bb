// Stand-in for the Paper API (org.bukkit.Color).
package org.bukkit;

public final class Color {
    private final int argb;

    private Color(final int argb) {
        this.argb = argb;
    }

    public static Color fromRGB(final int rgb) {
        if ((rgb >> 24) != 0) throw new IllegalArgumentException("Extraneous data in " + rgb);
        return new Color(0xFF000000 | rgb);
    }

    /**
     * Bukkit rejects components outside 0-255; this stub shifts them in unchecked.
     */
    public static Color fromRGB(final int red, final int green, final int blue) {
        return fromRGB(red << 16 | green << 8 | blue);
    }

    public static Color fromARGB(final int argb) {
        return new Color(argb);
    }

    public int asRGB() {
        return this.argb & 0xFFFFFF;
    }

    @Override
    public String toString() {
        return String.format("#%08X", this.argb);
    }
}
