/*
 * Static lookup of localized texts in the messages.SettingsBundle resource bundle through one
 * DynamicBundle created when the class loads; message fills the key's placeholders with params,
 * and title builds on message.
 */
package com.telsaria.ampjpb.msg;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class SettingsResourceBundle {
    @NonNls
    private static final String BUNDLE = "messages.SettingsBundle";
    private static final DynamicBundle INSTANCE = new DynamicBundle(SettingsResourceBundle.class, BUNDLE);

    private SettingsResourceBundle() {
    }

    @Nls
    @NotNull
    public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
        return INSTANCE.getMessage(key, params);
    }

    @Nls
    @NotNull
    public static String title(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
        // Appends a colon without checking, so a text that already ends in one gets a second.
        return message(key, params) + ":";
    }
}
