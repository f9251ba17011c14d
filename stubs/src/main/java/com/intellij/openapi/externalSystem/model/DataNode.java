// Stand-in for the IntelliJ Platform's DataNode: a node of an imported project model with its children.
package com.intellij.openapi.externalSystem.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataNode<T> {
    private final Key<T> key;
    private final T data;
    private final DataNode<?> parent;
    private final List<DataNode<?>> children = new ArrayList<>();

    public DataNode(@NotNull Key<T> key, @NotNull T data, @Nullable DataNode<?> parent) {
        this.key = key;
        this.data = data;
        this.parent = parent;
    }

    public @NotNull Key<T> getKey() {
        return key;
    }

    public @NotNull T getData() {
        return data;
    }

    public @Nullable DataNode<?> getParent() {
        return parent;
    }

    public @NotNull List<DataNode<?>> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public <C> @NotNull DataNode<C> createChild(@NotNull Key<C> key, @NotNull C data) {
        DataNode<C> child = new DataNode<>(key, data, this);
        children.add(child);
        return child;
    }

    public void addChild(@NotNull DataNode<?> child) {
        children.add(child);
    }
}
