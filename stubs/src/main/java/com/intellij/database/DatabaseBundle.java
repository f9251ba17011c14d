// Stand-in for the IntelliJ Platform's DatabaseBundle: messages of the database support, read from messages/DatabaseBundle.properties.
package com.intellij.database;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class DatabaseBundle {
    private DatabaseBundle() {
    }

    /** The message of the key; the key itself where no bundle holds it. */
    public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
        try {
            String pattern = ResourceBundle.getBundle("messages.DatabaseBundle").getString(key);
            return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
        }
        catch (MissingResourceException e) {
            return key;
        }
    }
}
