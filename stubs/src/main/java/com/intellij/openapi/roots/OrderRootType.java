// Stand-in for the IntelliJ Platform's OrderRootType: the kinds of roots a library has.
package com.intellij.openapi.roots;

import org.jetbrains.annotations.NotNull;

public class OrderRootType {
    public static final OrderRootType CLASSES = new OrderRootType("CLASSES");
    public static final OrderRootType SOURCES = new OrderRootType("SOURCES");
    private final String name;

    protected OrderRootType(@NotNull String name) {
        this.name = name;
    }

    public @NotNull String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
