/*
 * Shared base for the plug-in's integration tests. start() must run first: it builds the server
 * inside the JUnit temporary folder and joins Steve, and every action helper then acts as Steve.
 * command, click and chat each return the text shown to Steve one tick after the action, which
 * assertShows then searches.
 */
package org.bralevan.axonpcs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bralevan.axonpcs.model.VirtualNPC;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/**
 * Runs the plug-in in the stand-in server, in a fresh folder, with Steve joined; each action ends with a tick.
 */
public abstract class ServerTest {
    @TempDir
    protected File folder;
    protected StandInServer server;
    protected Player steve;

    protected void start() throws ReflectiveOperationException {
        this.server = new StandInServer(this.folder);
        this.steve = this.server.join("Steve");
    }

    protected AxoNPCsPlugin plugin() {
        return (AxoNPCsPlugin) this.server.plugin;
    }

    /**
     * orElseThrow fails the test with NoSuchElementException when no NPC has this id.
     */
    protected VirtualNPC npc(final String id) {
        return plugin().getNpcManager().get(id).orElseThrow();
    }

    protected String command(final String line) {
        this.server.command(this.steve, line);
        return shown();
    }

    protected String click(final int slot) {
        this.server.click(this.steve, slot);
        return shown();
    }

    protected String chat(final String text) {
        this.server.chat(this.steve, text);
        return shown();
    }

    protected String shown() {
        this.server.tick(1);
        return this.server.shown(this.steve);
    }

    /**
     * Each part is checked on its own, and the failure message names the missing part and prints
     * the whole text.
     */
    protected static void assertShows(final String text, final String... parts) {
        for (String part : parts) assertTrue(text.contains(part), () -> "no \"" + part + "\" in:\n" + text);
    }
}
