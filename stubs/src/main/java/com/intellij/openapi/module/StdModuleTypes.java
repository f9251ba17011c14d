// Stand-in for the IntelliJ Platform's StdModuleTypes: the ids of the standard module types.
package com.intellij.openapi.module;

public final class StdModuleTypes {
    /**
     * Only an id here; the platform's JAVA is a full ModuleType.
     */
    public static final Std JAVA = new Std("JAVA_MODULE");

    private StdModuleTypes() {
    }

    public static final class Std {
        private final String id;

        private Std(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
