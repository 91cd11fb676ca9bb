/*
 * Integration tests that run the plug-in on a ServerTest server and act as a player through
 * commands, chat and menu clicks. They check the replies, the spawned entities and the contents of
 * npcs.yml. The cases cover loading a stored NPC with a model at start, the command flow and its
 * error replies, editor prompts and the menus of deleted NPCs, and a save-and-reload round trip
 * that must write identical YAML.
 */
package org.bralevan.axonpcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import io.github.toxicity188.bettermodel.BetterModel;
import org.bralevan.axonpcs.model.NPCAnimation;
import org.bralevan.axonpcs.model.NPCHologram;
import org.bralevan.axonpcs.model.NPCPosePreset;
import org.bralevan.axonpcs.model.NPCPosition;
import org.bralevan.axonpcs.model.VirtualNPC;
import org.junit.jupiter.api.Test;

class PluginTest extends ServerTest {

    @Test
    void startSpawnsStoredNpcsWithTheirModels() throws Exception {
        File models = new File(this.folder, "plugins/BetterModel/models");
        models.mkdirs();
        // The stored NPC names the model robot, and a model file of that name is written before
        // start.
        Files.writeString(new File(models, "robot.bbmodel").toPath(), "{}");
        File data = new File(this.folder, "plugins/AxoNPCs");
        data.mkdirs();
        // Yaw and pitch are left out, so they load as 0.
        Files.writeString(new File(data, "npcs.yml").toPath(),
                "guard:\n  type: zombie\n  position: {world: world, x: 1, y: 65, z: 2}\n  model: robot\n");
        start();

        // The loaded NPC is spawned at its stored coordinates, not persistent and with AI off.
        assertShows(this.server.entities(), "ZOMBIE world 1.00 65.00 2.00", "persistent=false", "ai=false");
        assertEquals("robot", BetterModel.handles.get(BetterModel.handles.size() - 1).name);
        // The last model handle is robot and is still alive after the spawn.
        assertFalse(BetterModel.handles.get(BetterModel.handles.size() - 1).destroyed);
    }

    @Test
    void createEditAndDelete() throws Exception {
        start();
        assertShows(command("/axonpcs create guide"), "NPC guide created.");
        assertShows(command("/axonpcs create guide"), "An NPC with id guide already exists.");
        // A dot is outside the id pattern, so this fails in NPCManager.create after the duplicate
        // check.
        assertShows(command("/axonpcs create no.dots"), "Ids are 1-32 letters");
        // text_display is not alive.
        assertShows(command("/axonpcs create cat text_display"), "Unknown or unusable entity type text_display.");
        // player is not spawnable.
        assertShows(command("/axonpcs create cat player"), "Unknown or unusable entity type player.");
        // One argument returns false from onCommand, so the usage is shown.
        assertShows(command("/axonpcs edit"), "/axonpcs <create|edit|delete> <id> [type]");
        // "Cat" is upper-cased to CAT, and the id stays cat.
        assertShows(command("/axonpcs create cat Cat"), "NPC cat created.");

        // The joined player tracks the entity, so Viewers is 1.
        assertShows(command("/axonpcs edit cat"), "== AxoNPCs: cat", "4: cat | Type: cat | Viewers: 1 | World: world",
                "10: Scale -0.1 | Current: 1.00", "15: Look At Player | Status: false", "16: Sound | Status: false",
                "22: Save Position | Saved: 0", "24: Save Pose | Saved: 0", "28: Hologram | Status: false | Lines: 0",
                "32: Glow Color | Current: off");
        // The NPC stands at the player's position.
        assertShows(this.server.entities(), "CAT world 0.50 64.00 0.50");

        assertShows(command("/axonpcs delete cat"), "NPC cat deleted.");
        // Deleting removes the spawned entity as well as the entry.
        assertFalse(this.server.entities().contains("CAT"));
        assertShows(command("/axonpcs delete cat"), "No NPC with id cat.");
        assertShows(command("/axonpcs edit cat"), "No NPC with id cat.");
    }

    @Test
    void promptsAnswerOnceAndMenusOfDeletedNpcsClose() throws Exception {
        start();
        command("/axonpcs create guide");
        command("/axonpcs edit guide");
        // Slot 29 asks for a hologram line in chat.
        assertShows(click(29), "Type a hologram line in chat");
        // CANCEL returns to the menu and adds no line.
        assertShows(chat("CANCEL"), "== AxoNPCs: guide");
        assertEquals(List.of(), npc("guide").getHologram().getLines());

        click(29);
        // A pending prompt does not survive a quit. After rejoining, the same chat is ordinary and
        // adds nothing.
        this.server.quit(this.steve);
        this.steve = this.server.join("Steve");
        assertShows(chat("hello"), "<Steve> hello");
        assertEquals(List.of(), npc("guide").getHologram().getLines());

        command("/axonpcs edit guide");
        command("/axonpcs delete guide");
        // Clicking in the menu of an NPC deleted while it was open replies not found and closes
        // the inventory.
        assertShows(click(10), "No NPC with id guide.");
        assertNull(this.steve.openInventory);
    }

    @Test
    void everyFieldSurvivesARestart() throws Exception {
        start();
        command("/axonpcs create guide pig");
        VirtualNPC npc = npc("guide");
        npc.setScale(2.5);
        npc.setTurnToPlayer(true);
        npc.setSoundEnabled(true);
        npc.setGlowing("red");
        npc.setModel("robot");
        npc.getAppearance().put("pose", "sitting");
        npc.setAnimation(NPCAnimation.HURT);
        npc.setAnimationIntervalTicks(7);
        NPCHologram hologram = npc.getHologram();
        hologram.setLines(List.of("<red>One", "Two"));
        // The hologram is disabled, yet its lines and style must still be written.
        hologram.setEnabled(false);
        hologram.setOffsetY(3);
        hologram.setBillboard("vertical");
        hologram.setShadowed(false);
        hologram.setBackground("#112233");
        NPCPosePreset preset = new NPCPosePreset();
        preset.setAppearance("pose", "sneaking");
        preset.setAnimation(NPCAnimation.SWING_OFF_HAND);
        preset.setAnimationIntervalTicks(3);
        plugin().getNpcManager().save(npc);
        // b is added before a, so the file keeps insertion order, and the reload must reproduce
        // it.
        plugin().getNpcManager().savePosition("guide", "b", new NPCPosition("world_nether", 1, 2, 3, 4, 5));
        plugin().getNpcManager().savePosition("guide", "a", new NPCPosition("world", 6, 7, 8, 9, 10));
        plugin().getNpcManager().savePose("guide", "crouch", preset);
        File file = new File(this.folder, "plugins/AxoNPCs/npcs.yml");
        String written = Files.readString(file.toPath());
        // The offset is written as a double, and the background is quoted because '#' would start
        // a YAML comment.
        assertShows(written, "type: pig", "scale: 2.5", "turn-to-player: true", "sound: true", "glowing: red", "model: robot",
                "pose: sitting", "animation: hurt", "animation-interval-ticks: 7", "enabled: false", "offset-y: 3.0",
                "billboard: VERTICAL", "shadowed: false", "background: '#112233'", "- <red>One", "world_nether", "yaw: 9.0",
                "crouch:", "animation: swing_off_hand", "animation-interval-ticks: 3");
        // After the restart the NPC is read back and saved again. Identical file text proves every
        // field survives the round trip.
        this.server.stop();

        start();
        plugin().getNpcManager().save(npc("guide"));
        assertEquals(written, Files.readString(file.toPath()));
    }
}
