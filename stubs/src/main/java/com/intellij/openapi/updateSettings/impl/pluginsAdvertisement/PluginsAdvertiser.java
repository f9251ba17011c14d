// Stand-in for the IntelliJ Platform's PluginsAdvertiser. The stand-in host has no plug-in repository: plug-ins
// that are not installed cannot be downloaded, the request is logged and the callback is not run.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public final class PluginsAdvertiser {
    private PluginsAdvertiser() {
    }

    public static void installAndEnable(@Nullable Project project, @NotNull Set<PluginId> pluginIds, @NotNull Runnable onSuccess) {
        Logger.getInstance(PluginsAdvertiser.class).warn("Cannot download plugins " + pluginIds + ": no connection to a plugin repository");
    }
}
