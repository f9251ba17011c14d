// Stand-in for the IntelliJ Platform's ConcurrencyUtil.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ConcurrentMap;

public final class ConcurrencyUtil {
    private ConcurrencyUtil() {
    }

    public static <K, V> @NotNull V cacheOrGet(@NotNull ConcurrentMap<K, V> map, @NotNull K key, @NotNull V defaultValue) {
        V previous = map.putIfAbsent(key, defaultValue);
        return previous == null ? defaultValue : previous;
    }
}
