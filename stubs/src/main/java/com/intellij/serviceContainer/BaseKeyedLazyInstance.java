// Stand-in for the IntelliJ Platform's BaseKeyedLazyInstance: a plugin.xml bean whose implementation is created
// on first use.
package com.intellij.serviceContainer;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import org.jetbrains.annotations.NotNull;

public abstract class BaseKeyedLazyInstance<T> extends LazyExtensionInstance<T> implements PluginAware {
    private PluginDescriptor pluginDescriptor;

    @Override
    public final void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) {
        this.pluginDescriptor = pluginDescriptor;
    }

    public final @NotNull PluginDescriptor getPluginDescriptor() {
        return pluginDescriptor;
    }

    public @NotNull T getInstance() {
        return getInstance(ApplicationManager.getApplication(), pluginDescriptor);
    }
}
