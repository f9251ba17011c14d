// Stand-in for the IntelliJ Platform's FactoryMap: a map that makes a missing value on first read.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class FactoryMap {
    private FactoryMap() {
    }

    public static <K, V> @NotNull Map<K, V> create(@NotNull Function<? super K, ? extends V> computeValue) {
        return new HashMap<>() {
            @SuppressWarnings("unchecked")
            @Override
            public V get(Object key) {
                return computeIfAbsent((K) key, computeValue);
            }
        };
    }
}
