// Stand-in for the IntelliJ Platform's PluginException: an error attributed to a plug-in.
package com.intellij.diagnostic;

import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PluginException extends RuntimeException {
    private final PluginId pluginId;

    public PluginException(@NotNull String message, @Nullable Throwable cause, @Nullable PluginId pluginId) {
        super(message, cause);
        this.pluginId = pluginId;
    }

    public PluginException(@NotNull Throwable e, @Nullable PluginId pluginId) {
        super(e.getMessage(), e);
        this.pluginId = pluginId;
    }

    public @Nullable PluginId getPluginId() {
        return pluginId;
    }
}
