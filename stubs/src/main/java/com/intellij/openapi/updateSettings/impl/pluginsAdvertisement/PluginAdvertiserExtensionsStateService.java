// Stand-in for the IntelliJ Platform's PluginAdvertiserExtensionsStateService: the file extensions for which no
// plug-in is to be suggested.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PluginAdvertiserExtensionsStateService {
    /**
     * Held only in memory here, so ignored extensions are forgotten on restart; the platform keeps
     * them as saved state.
     */
    private final Set<String> ignored = ConcurrentHashMap.newKeySet();

    public static @NotNull PluginAdvertiserExtensionsStateService getInstance() {
        return ApplicationManager.getApplication().getService(PluginAdvertiserExtensionsStateService.class);
    }

    public boolean isIgnored(@NotNull String extensionOrFileName) {
        return ignored.contains(extensionOrFileName);
    }

    public static final class ExtensionDataProvider {
        private final PluginAdvertiserExtensionsStateService service;

        public ExtensionDataProvider(@NotNull PluginAdvertiserExtensionsStateService service, @NotNull Project project) {
            this.service = service;
        }

        public void ignoreExtensionOrFileNameAndInvalidateCache(@NotNull String extensionOrFileName) {
            service.ignored.add(extensionOrFileName);
        }
    }
}
