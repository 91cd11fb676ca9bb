/*
 * Drives the NPC editor as Steve through slot clicks and chat answers, checking the reopened menu
 * text, npcs.yml on disk, the NPC object and the live entities. The @BeforeEach creates guide and
 * opens its editor, so each test starts on that menu. Slots that ask for a name take the next chat
 * line; a rejected name reopens the menu with an error.
 */
package org.bralevan.axonpcs.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bralevan.axonpcs.ServerTest;
import org.bralevan.axonpcs.model.NPCAnimation;
import org.bralevan.axonpcs.model.NPCPosition;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NPCEditorManagerTest extends ServerTest {

    @BeforeEach
    void openEditor() throws Exception {
        start();
        command("/axonpcs create guide");
        command("/axonpcs edit guide");
    }

    /**
     * Read fresh on each call so assertions see what the last click wrote to disk.
     */
    private String stored() throws Exception {
        return Files.readString(new File(this.folder, "plugins/AxoNPCs/npcs.yml").toPath());
    }

    @Test
    void settingSlotsSaveRebuildAndReopen() throws Exception {
        int entityId = npc("guide").getEntityId();
        assertShows(click(11), "10: Scale -0.1 | Current: 1.10");
        assertShows(stored(), "scale: 1.1");
        // A changed setting rebuilds the entity, so it comes back with a new id.
        assertNotEquals(entityId, npc("guide").getEntityId());
        for (int i = 0; i < 12; i++) click(10);
        // Twelve clicks of -0.1 from 1.10 would pass below zero; a thirteenth still showing 0.10
        // means scale stops at 0.10.
        assertShows(click(10), "Current: 0.10");

        assertShows(click(15), "15: Look At Player | Status: true");
        assertShows(click(16), "16: Sound | Status: true");
        assertShows(click(32), "Current: white");
        for (int i = 0; i < 5; i++) click(32);
        // The first click shows white and the seventh shows off, so six colours come before off.
        assertShows(click(32), "Current: off");

        this.server.move(this.steve, new Location(Bukkit.getWorld("world"), 4, 65, 6, 90, 0));
        // Slot 13 moves the NPC to Steve, yaw 90 and pitch 0 included, and respawns it there.
        assertShows(click(13), "== AxoNPCs: guide");
        assertEquals(new NPCPosition("world", 4, 65, 6, 90, 0), npc("guide").getPosition());
        assertShows(this.server.entities(), "VILLAGER world 4.00 65.00 6.00");
        entityId = npc("guide").getEntityId();
        assertShows(click(49), "== AxoNPCs: guide");
        assertNotEquals(entityId, npc("guide").getEntityId());
    }

    @Test
    void savedPositionsAreNamedByChatAndCycled() throws Exception {
        assertShows(click(23), "This NPC has no saved positions.");
        click(22);
        // A space makes the name invalid; nothing is saved and the menu reopens.
        assertShows(chat("no spaces"), "Position names are 1-32 letters", "== AxoNPCs: guide");
        this.server.move(this.steve, new Location(Bukkit.getWorld("world"), 3, 64, 3));
        click(22);
        assertShows(chat("door"), "Saved position door of guide: world 3.00 64.00 3.00", "22: Save Position | Saved: 1");
        this.server.move(this.steve, new Location(Bukkit.getWorld("world_nether"), 1, 70, 1));
        click(22);
        chat("cave");
        assertEquals(List.of("door", "cave"), List.copyOf(npc("guide").getSavedPositions().keySet()));

        assertShows(click(23), "Moved guide to door: world 3.00 64.00 3.00.");
        assertShows(this.server.entities(), "VILLAGER world 3.00 64.00 3.00");
        assertShows(click(23), "Moved guide to cave: world_nether 1.00 70.00 1.00.");
        // After the last saved position the cycle wraps to the first.
        assertShows(click(23), "Moved guide to door");
        Bukkit.worlds.remove("world_nether");
        npc("guide").getSavedPositions().put("void", new NPCPosition(null, 0, 0, 0, 0, 0));
        npc("guide").getSavedPositions().put("roof", new NPCPosition("world", 5, 80, 5, 0, 0));
        // From door the cycle tries cave (world unloaded), then void (null world), skipping each
        // with a message, and stops at roof.
        assertShows(click(23), "World world_nether of position cave is not loaded.",
                "World null of position void is not loaded.", "Moved guide to roof");
        assertEquals(new NPCPosition("world", 5, 80, 5, 0, 0), npc("guide").getPosition());
    }

    @Test
    void savedPosesAreNamedByChatAndCycledOntoTheEntity() throws Exception {
        assertShows(click(25), "This NPC has no saved poses.");
        click(24);
        assertShows(chat("bad/name"), "Pose names are 1-32 letters");
        click(24);
        // plain is saved while the NPC stands with no appearance and no animation.
        chat("plain");
        npc("guide").getAppearance().put("pose", "sneaking");
        npc("guide").setAnimation(NPCAnimation.SWING_MAIN_HAND);
        npc("guide").setAnimationIntervalTicks(5);
        click(24);
        assertShows(chat("crouch"), "Saved pose crouch of guide: pose=sneaking, animation=swing_main_hand, appearance={pose=sneaking}, every 5 ticks.",
                "24: Save Pose | Saved: 2");

        // Applying plain resets pose to standing, drops the animation and empties the appearance
        // map.
        assertShows(click(25), "Applied pose plain to guide: pose=standing, animation=none");
        assertEquals(Map.of(), npc("guide").getAppearance());
        assertShows(this.server.entities(), "pose=STANDING");
        assertShows(click(25), "Applied pose crouch to guide");
        assertShows(stored(), "animation: swing_main_hand", "animation-interval-ticks: 5");
        assertShows(this.server.entities(), "VILLAGER world 0.50 64.00 0.50 yaw=0.0 pitch=0.0 glowing=false silent=true persistent=false pose=SNEAKING");
    }

    @Test
    void hologramLinesComeByChat() throws Exception {
        // The hologram starts disabled with one line, the NPC's id in yellow.
        assertShows(click(28), "28: Hologram | Status: true | Lines: 1");
        assertShows(click(29), "Type a hologram line in chat");
        assertShows(chat("<red>Welcome"), "Hologram of guide updated.", "Lines: 2");
        assertShows(this.server.entities(), "TEXT_DISPLAY", "text=\"guide\\nWelcome\"");
        // Slot 30 clears both lines; with none left the display is removed though the hologram
        // stays enabled.
        assertShows(click(30), "28: Hologram | Status: true | Lines: 0");
        assertEquals(false, this.server.entities().contains("TEXT_DISPLAY"));
        assertShows(click(28), "Status: false");
    }

    @Test
    void cloneTakesANewIdByChat() throws Exception {
        // Enabled first so the clone's copied hologram shows status true.
        click(28);
        click(34);
        assertShows(chat("guide"), "An NPC with id guide already exists.", "== AxoNPCs: guide");
        click(34);
        assertShows(chat("two words"), "Ids are 1-32 letters", "== AxoNPCs: guide");
        // The clone spawns at Steve's spot, not at guide's.
        this.server.move(this.steve, new Location(Bukkit.getWorld("world"), 9, 64, 9));
        assertShows(click(34), "Type the new NPC id in chat");
        assertShows(chat("twin"), "Cloned guide as twin.", "== AxoNPCs: twin", "28: Hologram | Status: true | Lines: 1");
        assertShows(this.server.entities(), "VILLAGER world 9.00 64.00 9.00");

        npc("twin").getHologram().addLine("only twin");
        // twin's new line leaves guide's lines as they were, so the clone holds its own list.
        assertEquals(List.of("<yellow>guide"), npc("guide").getHologram().getLines());
        assertShows(stored(), "twin:");
    }
}
