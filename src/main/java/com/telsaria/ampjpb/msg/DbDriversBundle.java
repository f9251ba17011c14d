/*
 * Static lookup of localized texts in the messages.DbDrivers resource bundle through one
 * DynamicBundle created when the class loads; message fills the key's placeholders with params,
 * and title builds on message.
 */
package com.telsaria.ampjpb.msg;

import com.intellij.DynamicBundle;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class DbDriversBundle {
    @NonNls
    private static final String BUNDLE = "messages.DbDrivers";
    private static final DynamicBundle INSTANCE = new DynamicBundle(DbDriversBundle.class, BUNDLE);

    private DbDriversBundle() {
    }

    @Nls
    @NotNull
    public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
        return INSTANCE.getMessage(key, params);
    }

    @Nls
    @NotNull
    public static String title(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
        String message = message(key, params);
        // Adds a colon only when it is missing, so "Host" gives "Host:" while "Host:" stays as it
        // is.
        return StringUtil.endsWith(message, ":") ? message : message + ":";
    }
}
