/*
 * Static lookup of localized texts in the messages.EdBundle resource bundle through one
 * DynamicBundle created when the class loads, offering plain, colon-ended and fallback forms of a
 * key.
 */
package com.telsaria.ampjpb.msg;

import com.intellij.DynamicBundle;

import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class EntityResourceBundle {
    @NonNls
    private static final String BUNDLE = "messages.EdBundle";
    private static final DynamicBundle INSTANCE = new DynamicBundle(EntityResourceBundle.class, BUNDLE);

    private EntityResourceBundle() {
    }

    @Nls
    @NotNull
    public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
        return INSTANCE.getMessage(key, params);
    }

    @Nls
    @NotNull
    public static String title(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
        // Appends a colon without checking, so "Name" gives "Name:" and "Name:" gives "Name::".
        return message(key, params) + ":";
    }

    @Nls
    @NotNull
    public static String messageOrDefault(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, String defaultValue, @NotNull Object... params) {
        // A null from the bundle falls back to defaultValue; if defaultValue is null as well,
        // requireNonNullElse throws NullPointerException.
        return Objects.requireNonNullElse(INSTANCE.messageOrDefault(key, defaultValue, params), defaultValue);
    }
}
