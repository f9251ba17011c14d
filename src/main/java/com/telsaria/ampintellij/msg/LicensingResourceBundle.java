/*
 * Loads the plug-in's licensing message strings from the messages.LicensingBundle resource and
 * formats them by key.
 */
package com.telsaria.ampintellij.msg;

import com.intellij.AbstractBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Messages from messages.LicensingBundle, reached through one shared instance.
 */
public class LicensingResourceBundle extends AbstractBundle {
    @NonNls
    private static final String BUNDLE = "messages.LicensingBundle";
    /**
     * Created once when the class loads, and every message call goes through it.
     */
    private static final LicensingResourceBundle bundle = new LicensingResourceBundle();

    protected LicensingResourceBundle() {
        super(BUNDLE);
    }

    /**
     * PropertyKey lets the IDE check that the key exists in the bundle, and params fill the
     * message's placeholders.
     */
    public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
        return bundle.getMessage(key, params);
    }
}
