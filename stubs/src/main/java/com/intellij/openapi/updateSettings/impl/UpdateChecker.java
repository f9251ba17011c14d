// Stand-in for the IntelliJ Platform's UpdateChecker. The stand-in host has no network: a check for plug-in updates
// finds nothing and reports the repository as unreachable, as with no connection.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

public final class UpdateChecker {
    private UpdateChecker() {
    }

    public static @NotNull InternalPluginResults getInternalPluginUpdates(@Nullable Object buildNumber, @Nullable ProgressIndicator indicator) {
        return new InternalPluginResults(Map.of("plugins.jetbrains.com", new UnknownHostException("plugins.jetbrains.com")));
    }

    public static final class InternalPluginResults {
        private final Map<String, Exception> errors;

        InternalPluginResults(@NotNull Map<String, Exception> errors) {
            this.errors = errors;
        }

        public @NotNull List<Object> getPluginUpdates() {
            return List.of();
        }

        public @NotNull Map<String, Exception> getErrors() {
            return errors;
        }
    }
}
