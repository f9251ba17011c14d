// Stand-in for the IntelliJ Platform's ProjectExtensionPointName: extensions of a project's area.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class ProjectExtensionPointName<T> extends BaseExtensionPointName<T> {
    public ProjectExtensionPointName(@NotNull String name) {
        super(name);
    }

    public @NotNull ExtensionPoint<T> getPoint(@NotNull AreaInstance areaInstance) {
        return getPointImpl(areaInstance);
    }

    public @NotNull List<T> getExtensions(@Nullable AreaInstance areaInstance) {
        return getPointImpl(areaInstance).getExtensionList();
    }

    public <V extends T> @Nullable V findExtension(@NotNull Class<V> instanceOf, @NotNull AreaInstance areaInstance) {
        for (T extension : getExtensions(areaInstance)) {
            if (instanceOf.isInstance(extension)) {
                return instanceOf.cast(extension);
            }
        }
        return null;
    }
}
