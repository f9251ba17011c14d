// Stand-in for the IntelliJ Platform's CommonBundle: the host's common button and menu texts.
package com.intellij;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public final class CommonBundle {
    /**
     * Fixed English texts in this stub, unlike the platform, which reads a localizable message
     * bundle.
     */
    private static final Map<String, String> MESSAGES = Map.of(
            "button.cancel", "Cancel",
            "button.continue", "Continue",
            "button.ok", "OK",
            "empty.menu.filler", "<empty>");

    private CommonBundle() {
    }

    public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
        String value = MESSAGES.get(key);
        return value == null ? key : AbstractBundle.format(value, params);
    }

    public static @NotNull String getCancelButtonText() {
        return message("button.cancel");
    }

    public static @NotNull String getContinueButtonText() {
        return message("button.continue");
    }

    public static @NotNull String getOkButtonText() {
        return message("button.ok");
    }
}
