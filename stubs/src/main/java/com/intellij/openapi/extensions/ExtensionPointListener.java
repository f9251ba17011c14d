// Stand-in for the IntelliJ Platform's ExtensionPointListener.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public interface ExtensionPointListener<T> {
    default void extensionAdded(T extension, @NotNull PluginDescriptor pluginDescriptor) {
    }

    default void extensionRemoved(T extension, @NotNull PluginDescriptor pluginDescriptor) {
    }
}
