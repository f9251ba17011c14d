// Stand-in for the IntelliJ Platform's PluginAware: a bean told which plugin declared it.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public interface PluginAware {
    void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor);
}
