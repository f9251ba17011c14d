/*
 * Static lookup of localized texts in the messages.LiquibaseBundle resource bundle through one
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

public final class LiquibaseResourceBundle {
    @NonNls
    private static final String BUNDLE = "messages.LiquibaseBundle";
    private static final DynamicBundle INSTANCE = new DynamicBundle(LiquibaseResourceBundle.class, BUNDLE);

    private LiquibaseResourceBundle() {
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
        // Adds a colon only when it is missing, so "Author" gives "Author:" while "Author:" stays
        // as it is.
        return StringUtil.endsWith(message, ":") ? message : message + ":";
    }
}
