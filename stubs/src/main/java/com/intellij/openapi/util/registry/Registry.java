// Stand-in for the IntelliJ Platform's Registry: keys with defaults (declared by plugin.xml registryKey entries)
// and values changed at run time. A key nobody declared reads as empty.
package com.intellij.openapi.util.registry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Registry {
    private static final Map<String, RegistryValue> values = new ConcurrentHashMap<>();

    private Registry() {
    }

    /** The host's way in: a registry key declared by a plug-in, with its default value. */
    public static void addKey(@NotNull String key, @Nullable String defaultValue) {
        values.computeIfAbsent(key, k -> new RegistryValue(k, defaultValue)).setDefault(defaultValue);
    }

    public static @NotNull RegistryValue get(@NotNull String key) {
        return values.computeIfAbsent(key, k -> new RegistryValue(k, null));
    }

    public static boolean is(@NotNull String key) {
        return get(key).asBoolean();
    }

    public static boolean is(@NotNull String key, boolean defaultValue) {
        RegistryValue value = values.get(key);
        return value == null || value.asString().isEmpty() ? defaultValue : value.asBoolean();
    }

    public static int intValue(@NotNull String key) {
        return get(key).asInteger();
    }

    public static int intValue(@NotNull String key, int defaultValue) {
        RegistryValue value = values.get(key);
        if (value == null || value.asString().isEmpty()) return defaultValue;
        try {
            return Integer.parseInt(value.asString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int intValue(@NotNull String key, int defaultValue, int minValue, int maxValue) {
        int value = intValue(key, defaultValue);
        return value < minValue || value > maxValue ? defaultValue : value;
    }

    public static @NotNull String stringValue(@NotNull String key) {
        return get(key).asString();
    }
}
