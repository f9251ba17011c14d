// Stand-in for the IntelliJ Platform's ConcurrentFactoryMap: a concurrent map that makes a missing value on first read.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

public final class ConcurrentFactoryMap {
    private ConcurrentFactoryMap() {
    }

    public static <K, V> @NotNull ConcurrentMap<K, V> createMap(@NotNull Function<? super K, ? extends V> computeValue) {
        return new ConcurrentHashMap<>() {
            @SuppressWarnings("unchecked")
            @Override
            public V get(Object key) {
                return computeIfAbsent((K) key, computeValue);
            }
        };
    }
}
