// Stand-in for the BetterModel plug-in's API: a model is a file in its models folder, and a handle stays live until destroyed.
package io.github.toxicity188.bettermodel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BetterModel {
    /** The BetterModel plug-in folder; the stand-in server points it into its own folder. */
    public static File folder = new File("run/plugins/BetterModel");
    /** Every handle handed out, in order. */
    public static final List<Model> handles = new ArrayList<>();

    private BetterModel() {
    }

    /** The model whose file name, less its extension, is the given name; else null. */
    public static Model modelOrNull(final String name) {
        File[] files = new File(folder, "models").listFiles((dir, file) -> file.replaceFirst("\\.[^.]*$", "").equals(name));
        if (files == null || files.length == 0) return null;
        Model model = new Model(name);
        handles.add(model);
        System.out.println("[BetterModel] model " + name + " taken");
        return model;
    }

    public static final class Model {
        public final String name;
        public boolean destroyed;

        private Model(final String name) {
            this.name = name;
        }

        public void destroy() {
            this.destroyed = true;
            System.out.println("[BetterModel] model " + this.name + " destroyed");
        }
    }
}
