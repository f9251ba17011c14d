// Stand-in for the IntelliJ Platform's ExecutionBundle: the run UI's texts, read from messages/ExecutionBundle.properties.
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class ExecutionBundle {
    private ExecutionBundle() {
    }

    public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle("messages.ExecutionBundle").getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key itself here, where IntelliJ Platform bundles return it
            // wrapped as !key!.
            pattern = key;
        }
        return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
    }
}
