/*
 * Checks that live entities mirror NPC settings made by commands, editor clicks or direct manager
 * calls. server.entities() returns a text listing of entities, so each test searches it for type,
 * world, coordinates to two decimals and flags. BetterModel.handles is static and shared across
 * tests, so the model test indexes it from its size before acting.
 */
package org.bralevan.axonpcs.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import io.github.toxicity188.bettermodel.BetterModel;
import org.bralevan.axonpcs.ServerTest;
import org.bralevan.axonpcs.model.NPCHologram;
import org.bralevan.axonpcs.model.NPCPosePreset;
import org.bralevan.axonpcs.model.VirtualNPC;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ViewerManagerTest extends ServerTest {

    @Test
    void entityShowsTheEditorsSettingsAndTurnsToTheNearestPlayer() throws Exception {
        start();
        command("/axonpcs create guide");
        command("/axonpcs edit guide");
        // Slot 11 raises scale to 1.1, 16 turns sound on, 32 clicked twice gives gold glow, 15
        // turns on looking at players and 28 enables the hologram, shown 2.25 above the NPC.
        for (int slot : new int[] {11, 16, 32, 32, 15, 28}) click(slot);
        assertShows(this.server.entities(), "VILLAGER world 0.50 64.00 0.50", "glowing=true team-color=gold silent=false",
                "scale=1.1", "TEXT_DISPLAY world 0.50 66.25 0.50", "text=\"guide\"");

        this.server.move(this.steve, new Location(Bukkit.getWorld("world"), 30.5, 64, 0.5));
        Player alex = this.server.join("Alex");
        this.server.move(alex, new Location(Bukkit.getWorld("world"), 3.5, 64, 0.5));
        // Alex is 3 blocks east and Steve 30, so the NPC turns to Alex; yaw -90 faces +x.
        this.server.tick(2);
        assertShows(this.server.entities(), "VILLAGER world 0.50 64.00 0.50 yaw=-90.0");
        // Alex moves 20.5 blocks north, still nearer than Steve, and the expected yaw stays -90,
        // so this move does not turn the NPC.
        this.server.move(alex, new Location(Bukkit.getWorld("world"), 0.5, 64, -20));
        this.server.tick(2);
        assertShows(this.server.entities(), "VILLAGER world 0.50 64.00 0.50 yaw=-90.0");
    }

    @Test
    void appliedPoseSetsTheEntityPoseAndPlaysTheAnimationEveryInterval() throws Exception {
        start();
        command("/axonpcs create guide");
        NPCPosePreset preset = new NPCPosePreset();
        preset.setAppearance("pose", "sneaking");
        preset.setAnimation("Swing Main-Hand");
        preset.setAnimationIntervalTicks(5);
        plugin().getNpcManager().savePose("guide", "crouch", preset);
        plugin().getNpcManager().applySavedPose("guide", "crouch");
        // At an interval of 5, fifteen ticks should play the swing three times, listed as
        // swing_main_hand.
        this.server.tick(15);
        assertShows(this.server.entities(), "pose=SNEAKING", "animations={swing_main_hand=3}");
    }

    @Test
    void hologramDisplayFollowsItsSettingsWhileEnabled() throws Exception {
        start();
        command("/axonpcs create guide");
        VirtualNPC npc = npc("guide");
        NPCHologram hologram = npc.getHologram();
        hologram.setLines(List.of("<gold>Shop", "Open"));
        hologram.setOffsetY(3);
        hologram.setBillboard("vertical");
        hologram.setShadowed(false);
        hologram.setBackground("255,0,16");
        plugin().getViewerManager().refreshNPC(npc);
        // A new NPC's hologram is disabled, so lines alone spawn no display.
        assertEquals(false, this.server.entities().contains("TEXT_DISPLAY"));

        hologram.setEnabled(true);
        plugin().getViewerManager().refreshNPC(npc);
        // Offset 3 puts the display at 67 over the NPC at 64, <gold> is dropped from the text, and
        // 255,0,16 prints as ARGB #FFFF0010.
        assertShows(this.server.entities(), "TEXT_DISPLAY world 0.50 67.00 0.50", "billboard=VERTICAL shadow=false background=#FFFF0010 text=\"Shop\\nOpen\"");
        command("/axonpcs delete guide");
        assertEquals(false, this.server.entities().contains("TEXT_DISPLAY"));
    }

    @Test
    void modelHandleIsTakenOnSpawnAndDestroyedOnRefreshRemovalAndDelete() throws Exception {
        // Created before start() so a model named robot exists; an empty file is enough here.
        new File(this.folder, "plugins/BetterModel/models").mkdirs();
        new File(this.folder, "plugins/BetterModel/models/robot.bbmodel").createNewFile();
        start();
        command("/axonpcs create guide");
        int before = BetterModel.handles.size();
        VirtualNPC npc = npc("guide");
        npc.setModel("robot");
        plugin().getViewerManager().refreshNPC(npc);
        BetterModel.Model first = BetterModel.handles.get(before);
        assertEquals(List.of("robot", false), List.of(first.name, first.destroyed));

        plugin().getViewerManager().refreshNPC(npc);
        BetterModel.Model second = BetterModel.handles.get(before + 1);
        assertEquals(List.of(true, false), List.of(first.destroyed, second.destroyed));
        npc.setModel(null);
        plugin().getViewerManager().refreshNPC(npc);
        // With the model cleared, refresh destroys the second handle and takes none, so the list
        // grows only to before + 2.
        assertEquals(List.of(true, before + 2), List.of(second.destroyed, BetterModel.handles.size()));

        npc.setModel("robot");
        plugin().getViewerManager().refreshNPC(npc);
        command("/axonpcs delete guide");
        // The handle taken by the last refresh sits at before + 2 and is destroyed by the delete
        // command.
        assertEquals(true, BetterModel.handles.get(before + 2).destroyed);
    }
}
