// Stand-in for the IntelliJ Platform's PluginDescriptor: what the host read from a plugin.xml.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public interface PluginDescriptor {
    @NotNull PluginId getPluginId();

    @Nullable ClassLoader getPluginClassLoader();

    @Nullable String getName();

    String getVersion();

    @Nullable String getVendor();

    /** Where the plug-in is installed (left unannotated as the host does). */
    Path getPluginPath();

    /** The plug-in's class loader, or the host's own when the plug-in has none. */
    default @NotNull ClassLoader getClassLoader() {
        ClassLoader loader = getPluginClassLoader();
        return loader != null ? loader : PluginDescriptor.class.getClassLoader();
    }

    /** The plug-in's message bundle (its descriptor's resource-bundle); null when it names none. */
    default @Nullable String getResourceBundleBaseName() {
        return null;
    }

    default boolean isEnabled() {
        return true;
    }
}
