// Stand-in for the IntelliJ Platform's index ID: the name of a file-based index.
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ID<K, V> {
    private static final Map<String, ID<?, ?>> ids = new ConcurrentHashMap<>();
    private final String name;

    protected ID(@NotNull String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public static <K, V> @NotNull ID<K, V> create(@NotNull String name) {
        return (ID<K, V>) ids.computeIfAbsent(name, ID::new);
    }

    public final @NotNull String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
