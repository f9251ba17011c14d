// Stand-in for the IntelliJ Platform's PluginEnabler: enables and disables installed plug-ins.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public final class PluginEnabler {
    private static final PluginEnabler INSTANCE = new PluginEnabler();

    private PluginEnabler() {
    }

    public static @NotNull PluginEnabler getInstance() {
        return INSTANCE;
    }

    /**
     * Always true, and the change lasts only for this run; the platform saves the disabled
     * plug-ins.
     */
    public boolean enableById(@NotNull Set<PluginId> pluginIds) {
        pluginIds.forEach(id -> PluginManagerCore.setEnabled(id, true));
        return true;
    }

    public boolean disableById(@NotNull Set<PluginId> pluginIds) {
        pluginIds.forEach(id -> PluginManagerCore.setEnabled(id, false));
        return true;
    }
}
