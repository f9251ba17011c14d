/*
 * Looks up tool window strings in the ToolWindowBundle resource bundle through one shared
 * instance, either as plain messages or as titles ending in a colon.
 */
package com.telsaria.ampintellij.msg;

import com.intellij.AbstractBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class ToolWindowResourceBundle extends AbstractBundle {
    @NonNls
    private static final String BUNDLE = "messages.ToolWindowBundle";
    private static final ToolWindowResourceBundle bundle = new ToolWindowResourceBundle();

    protected ToolWindowResourceBundle() {
        super(BUNDLE);
    }

    public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
        return bundle.getMessage(key, params);
    }

    public static String title(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
        // Adds the colon after the formatted message.
        return message(key, params) + ":";
    }
}
