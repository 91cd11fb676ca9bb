// Stand-in for the Paper API (org.bukkit.attribute.AttributeInstance).
package org.bukkit.attribute;

public class AttributeInstance {
    /**
     * Starts at 1 for any attribute, where the server uses each attribute's own default.
     */
    private double baseValue = 1D;

    public double getBaseValue() {
        return this.baseValue;
    }

    public void setBaseValue(final double value) {
        this.baseValue = value;
    }
}
