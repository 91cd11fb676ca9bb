/*
 * Attaches external model handles to virtual NPCs through reflection, so that none of the three
 * model plugins is needed at compile time. init() must run first: it records which of BetterModel,
 * CraftEngine and ModelEngine are enabled, and the apply paths only try the plugins it found.
 * update() and applyModel() send each NPC either to removal or to every enabled apply method. Each
 * apply method stores the handle it gets in activeModels, keyed by NPC id. removeModel() takes the
 * handle out of that map and tears it down reflectively.
 */
package org.bralevan.axonpcs.integration;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bralevan.axonpcs.AxoNPCsPlugin;
import org.bralevan.axonpcs.model.VirtualNPC;
import org.bukkit.Bukkit;

public final class ModelHookManager {
    private final AxoNPCsPlugin plugin;
    /**
     * Maps an NPC id to at most one handle. When several plugins are enabled, the entry from the
     * last successful attempt replaces the earlier ones.
     */
    private final Map<String, Object> activeModels = new ConcurrentHashMap<>();

    /**
     * These flags are only set in init(). Until init() runs they stay false, so nothing is
     * applied.
     */
    private boolean betterModelEnabled;
    private boolean craftEngineEnabled;
    private boolean modelEngineEnabled;

    public ModelHookManager(final AxoNPCsPlugin plugin) {
        this.plugin = plugin;
    }

    public void init() {
        this.betterModelEnabled = Bukkit.getPluginManager().isPluginEnabled("BetterModel");
        this.craftEngineEnabled = Bukkit.getPluginManager().isPluginEnabled("CraftEngine");
        this.modelEngineEnabled = Bukkit.getPluginManager().isPluginEnabled("ModelEngine");
        if (this.betterModelEnabled) {
            this.plugin.getLogger().info("Found BetterModel integration!");
        }
        if (this.craftEngineEnabled) {
            this.plugin.getLogger().info("Found CraftEngine integration!");
        }
        if (this.modelEngineEnabled) {
            this.plugin.getLogger().info("Found ModelEngine integration!");
        }
    }

    public boolean hasAnyModelPlugin() {
        return this.betterModelEnabled || this.craftEngineEnabled || this.modelEngineEnabled;
    }

    public void update(final VirtualNPC npc) {
        // Does nothing while the plugin is shutting down. Also skips a null NPC, which removeModel
        // would ignore anyway.
        if (this.plugin.isShuttingDown() || npc == null) return;

        String modelId = npc.getModel();
        // A null or blank model id counts as "no model", so any stored handle for the NPC is torn
        // down.
        if (modelId == null || modelId.isBlank()) {
            removeModel(npc);
            return;
        }

        applyModel(npc, modelId);
    }

    public void applyModel(final VirtualNPC npc, final String modelId) {
        // The same blank check guards direct callers. For a null NPC, removeModel returns at once.
        if (npc == null || modelId == null || modelId.isBlank()) {
            removeModel(npc);
            return;
        }

        // The attempts run in a fixed order: BetterModel, then CraftEngine, then ModelEngine. A
        // later success overwrites the earlier map entry.
        if (this.betterModelEnabled) {
            tryApplyBetterModel(npc, modelId);
        }
        if (this.craftEngineEnabled) {
            tryApplyCraftEngine(npc, modelId);
        }
        if (this.modelEngineEnabled) {
            tryApplyModelEngine(npc, modelId);
        }
    }

    public void removeModel(final VirtualNPC npc) {
        if (npc == null) return;
        // The handle is removed from the map before teardown, so it can only be torn down once
        // even if both methods below fail.
        Object model = this.activeModels.remove(npc.getId());
        if (model == null) return;
        // Model handles expose either destroy() or remove(); try both reflectively.
        try {
            Method destroyMethod = model.getClass().getMethod("destroy");
            // If destroy() is missing, inaccessible or throws, the wrapped failure is a
            // ReflectiveOperationException, so remove() is tried next. Failures from remove() are
            // dropped without logging.
            destroyMethod.invoke(model);
        } catch (ReflectiveOperationException ignored) {
            try {
                Method removeMethod = model.getClass().getMethod("remove");
                removeMethod.invoke(model);
            } catch (ReflectiveOperationException ignored2) {
            }
        }
    }

    private void tryApplyBetterModel(final VirtualNPC npc, final String modelId) {
        try {
            Class<?> betterModelClass = Class.forName("io.github.toxicity188.bettermodel.BetterModel");
            Method modelOrNull = betterModelClass.getMethod("modelOrNull", String.class);
            // modelOrNull is invoked as a static method (null receiver) with the model id. A null
            // result stores nothing.
            Object model = modelOrNull.invoke(null, modelId);
            if (model != null) {
                this.activeModels.put(npc.getId(), model);
            }
        } catch (ReflectiveOperationException | LinkageError exception) {
            this.plugin.getLogger().log(Level.FINE, "BetterModel apply failed for NPC " + npc.getId(), exception);
        }
    }

    private void tryApplyCraftEngine(final VirtualNPC npc, final String modelId) {
        try {
            Class<?> craftEngineClass = Class.forName("net.momirealms.craftengine.core.CraftEngine");
            Method instanceMethod = craftEngineClass.getMethod("instance");
            // Calls the static instance() with no arguments. modelId is not passed to CraftEngine
            // here, so the stored object is whatever instance() returns.
            Object instance = instanceMethod.invoke(null);
            if (instance != null) {
                this.activeModels.put(npc.getId(), instance);
            }
        } catch (ReflectiveOperationException | LinkageError exception) {
            this.plugin.getLogger().log(Level.FINE, "CraftEngine apply failed for NPC " + npc.getId(), exception);
        }
    }

    private void tryApplyModelEngine(final VirtualNPC npc, final String modelId) {
        try {
            Class<?> modelEngineClass = Class.forName("com.ticxo.modelengine.api.ModelEngineAPI");
            Method getModeledEntity = modelEngineClass.getMethod("getModeledEntity", int.class);
            // The lookup is by the NPC's entity id through the static getModeledEntity(int), not
            // by modelId.
            Object modeledEntity = getModeledEntity.invoke(null, npc.getEntityId());
            if (modeledEntity != null) {
                this.activeModels.put(npc.getId(), modeledEntity);
            }
        } catch (ReflectiveOperationException | LinkageError exception) {
            this.plugin.getLogger().log(Level.FINE, "ModelEngine apply failed for NPC " + npc.getId(), exception);
        }
    }
}
