// Stand-in for the IntelliJ Platform's UIBundle: texts of the host's UI (the key is returned, with its parameters, where no text is known).
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.Map;

public final class UIBundle {
    private static final Map<String, String> TEXTS = Map.of(
            "configurable.reset.action.description", "Reset to the saved settings");

    private UIBundle() { }

    public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
        String text = TEXTS.getOrDefault(key, key);
        return params.length == 0 ? text : MessageFormat.format(text, params);
    }
}
