// Stand-in for the IntelliJ Platform's DataKey.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataKey<T> {
    private static final Map<String, DataKey<?>> keys = new ConcurrentHashMap<>();
    private final String name;

    private DataKey(@NotNull String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public static <T> @NotNull DataKey<T> create(@NotNull String name) {
        return (DataKey<T>) keys.computeIfAbsent(name, DataKey::new);
    }

    public @NotNull String getName() {
        return name;
    }

    public boolean is(@Nullable String dataId) {
        return name.equals(dataId);
    }

    public @Nullable T getData(@NotNull DataContext dataContext) {
        return dataContext.getData(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
