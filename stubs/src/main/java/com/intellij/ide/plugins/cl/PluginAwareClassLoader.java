// Stand-in for the IntelliJ Platform's PluginAwareClassLoader: a class loader that knows its plug-in.
package com.intellij.ide.plugins.cl;

import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;

public interface PluginAwareClassLoader {
    @NotNull PluginDescriptor getPluginDescriptor();

    @NotNull PluginId getPluginId();
}
