// Stand-in for the IntelliJ Platform's WebHelpProvider: web pages for a plug-in's help topics.
package com.intellij.openapi.help;

import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WebHelpProvider implements PluginAware {
    private String prefix;

    public abstract @Nullable String getHelpPageUrl(@NotNull String helpTopicId);

    public @NotNull String getHelpTopicPrefix() {
        return prefix + ".";
    }

    @Override
    public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) {
        prefix = pluginDescriptor.getPluginId().getIdString();
    }
}
