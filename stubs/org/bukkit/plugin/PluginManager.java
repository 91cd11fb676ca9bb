// Stand-in for the Paper API (org.bukkit.plugin.PluginManager): hands events to @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    /** Names of the other plug-ins the stand-in server reports as enabled. */
    public final Set<String> enabled = new HashSet<>();
    private final List<Listener> listeners = new ArrayList<>();

    public boolean isPluginEnabled(final String name) {
        return this.enabled.contains(name);
    }

    public void registerEvents(final Listener listener, final JavaPlugin plugin) {
        this.listeners.add(listener);
    }

    public void callEvent(final Event event) {
        for (Listener listener : this.listeners) {
            // Public methods only; Bukkit also calls non-public handlers declared in the listener.
            for (Method method : listener.getClass().getMethods()) {
                if (!method.isAnnotationPresent(EventHandler.class) || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(listener, event);
                } catch (InvocationTargetException exception) {
                    // Stops at a failing handler, where Bukkit logs it and goes on.
                    throw new IllegalStateException(exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        }
    }
}
