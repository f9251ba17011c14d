// Stand-in for the IntelliJ Platform's ExtensionsArea: the extension points of the application or of a project.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExtensionsArea {
    <T> @NotNull ExtensionPoint<T> getExtensionPoint(@NotNull String extensionPointName);

    <T> @Nullable ExtensionPoint<T> getExtensionPointIfRegistered(@NotNull String extensionPointName);

    boolean hasExtensionPoint(@NotNull String extensionPointName);
}
