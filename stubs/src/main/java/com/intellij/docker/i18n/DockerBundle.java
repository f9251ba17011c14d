// Stand-in for the IntelliJ Platform's DockerBundle: the Docker plug-in's texts, read from messages/DockerBundle.properties.
package com.intellij.docker.i18n;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class DockerBundle {
    private DockerBundle() {}

    public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle("messages.DockerBundle").getString(key);
        } catch (MissingResourceException e) {
            pattern = key;
        }
        return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
    }
}
