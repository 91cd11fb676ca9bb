// Stand-in for the Paper API (org.bukkit.entity.TextDisplay).
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Color;
import org.bukkit.Location;

public class TextDisplay extends Display {
    private Component text = Component.empty();
    private boolean shadowed;
    private Color backgroundColor;

    public TextDisplay(final Location location) {
        super(EntityType.TEXT_DISPLAY, location);
    }

    public void text(final Component text) {
        this.text = text;
    }

    public void setShadowed(final boolean shadowed) {
        this.shadowed = shadowed;
    }

    public void setBackgroundColor(final Color color) {
        this.backgroundColor = color;
    }

    @Override
    public String toString() {
        String plain = PlainTextComponentSerializer.plainText().serialize(this.text).replace("\n", "\\n");
        return super.toString() + " shadow=" + this.shadowed + " background=" + this.backgroundColor + " text=\"" + plain + "\"";
    }
}
