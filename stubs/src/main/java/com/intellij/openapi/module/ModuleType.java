// Stand-in for the IntelliJ Platform's ModuleType: a kind of module, known by its id.
package com.intellij.openapi.module;

import org.jetbrains.annotations.NotNull;

public abstract class ModuleType<T> {
    private final String id;

    protected ModuleType(@NotNull String id) {
        this.id = id;
        // Each type registers itself here on construction; the platform registers module types
        // through an extension point.
        ModuleTypeManager.getInstance().registerModuleType(this);
    }

    public final @NotNull String getId() {
        return id;
    }

    public abstract @NotNull T createModuleBuilder();

    public abstract @NotNull String getName();

    public abstract @NotNull String getDescription();

    public abstract @NotNull javax.swing.Icon getNodeIcon(boolean isOpened);
}
