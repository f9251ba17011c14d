// Stand-in for the IntelliJ Platform's SimpleDataContext: data held in a map over an optional parent context.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class SimpleDataContext implements DataContext {
    private final Map<String, Object> data;
    private final DataContext parent;

    private SimpleDataContext(@NotNull Map<String, Object> data, @Nullable DataContext parent) {
        this.data = data;
        this.parent = parent;
    }

    public static @NotNull DataContext getSimpleContext(@NotNull String dataId, @NotNull Object data) {
        return getSimpleContext(dataId, data, null);
    }

    public static @NotNull DataContext getSimpleContext(@NotNull String dataId, @NotNull Object data, @Nullable DataContext parent) {
        Map<String, Object> map = new HashMap<>();
        map.put(dataId, data);
        return new SimpleDataContext(map, parent);
    }

    public static <T> @NotNull DataContext getSimpleContext(@NotNull DataKey<? super T> key, @NotNull T data) {
        return getSimpleContext(key.getName(), data, null);
    }

    public static <T> @NotNull DataContext getSimpleContext(@NotNull DataKey<? super T> key, @NotNull T data, @Nullable DataContext parent) {
        return getSimpleContext(key.getName(), data, parent);
    }

    public static @NotNull DataContext getProjectContext(@NotNull Project project) {
        return getSimpleContext(CommonDataKeys.PROJECT, project);
    }

    public static @NotNull Builder builder() {
        return new Builder(null);
    }

    @Override
    public @Nullable Object getData(@NotNull String dataId) {
        Object value = data.get(dataId);
        return value != null || parent == null ? value : parent.getData(dataId);
    }

    public static final class Builder {
        private final Map<String, Object> data = new HashMap<>();
        private DataContext parent;

        private Builder(@Nullable DataContext parent) {
            this.parent = parent;
        }

        public @NotNull Builder setParent(@Nullable DataContext parent) {
            this.parent = parent;
            return this;
        }

        public <T> @NotNull Builder add(@NotNull DataKey<? super T> key, @Nullable T value) {
            if (value != null) data.put(key.getName(), value);
            return this;
        }

        public @NotNull DataContext build() {
            return new SimpleDataContext(data, parent);
        }
    }
}
