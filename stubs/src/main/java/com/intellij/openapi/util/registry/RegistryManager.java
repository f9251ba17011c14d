// Stand-in for the IntelliJ Platform's RegistryManager: the registry as a service.
package com.intellij.openapi.util.registry;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

public class RegistryManager {
    public static @NotNull RegistryManager getInstance() {
        return ApplicationManager.getApplication().getService(RegistryManager.class);
    }

    public @NotNull RegistryValue get(@NotNull String key) {
        return Registry.get(key);
    }

    public boolean is(@NotNull String key) {
        return Registry.is(key);
    }

    public int intValue(@NotNull String key) {
        return Registry.intValue(key);
    }

    public @NotNull String stringValue(@NotNull String key) {
        return Registry.stringValue(key);
    }
}
