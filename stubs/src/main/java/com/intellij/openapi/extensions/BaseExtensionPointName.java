// Stand-in for the IntelliJ Platform's BaseExtensionPointName.
package com.intellij.openapi.extensions;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseExtensionPointName<T> {
    private final String name;

    protected BaseExtensionPointName(@NotNull String name) {
        this.name = name;
    }

    public final @NotNull String getName() {
        return name;
    }

    protected @NotNull ExtensionPoint<T> getPointImpl(@Nullable AreaInstance areaInstance) {
        AreaInstance owner = areaInstance == null ? ApplicationManager.getApplication() : areaInstance;
        return owner.getExtensionArea().getExtensionPoint(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
