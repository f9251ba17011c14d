// Stand-in for the IntelliJ Platform's ConfigurationException: settings that cannot be applied.
package com.intellij.openapi.options;

import org.jetbrains.annotations.Nullable;

public class ConfigurationException extends Exception {
    private final String title;

    public ConfigurationException(@Nullable String message) {
        this(message, "Cannot Save Settings");
    }

    public ConfigurationException(@Nullable String message, @Nullable String title) {
        super(message);
        this.title = title;
    }

    public ConfigurationException(@Nullable String message, @Nullable Throwable cause, @Nullable String title) {
        super(message, cause);
        this.title = title;
    }

    public @Nullable String getTitle() {
        return title;
    }
}
