// Stand-in for the IntelliJ Platform's PluginManager.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();

    private PluginManager() {
    }

    public static @NotNull PluginManager getInstance() {
        return INSTANCE;
    }

    public @Nullable IdeaPluginDescriptor findEnabledPlugin(@NotNull PluginId id) {
        IdeaPluginDescriptor plugin = PluginManagerCore.getPlugin(id);
        return plugin != null && plugin.isEnabled() ? plugin : null;
    }
}
