// Stand-in for the IntelliJ Platform's CollectionFactory.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;

public final class CollectionFactory {
    private CollectionFactory() {
    }

    public static <T> @NotNull Set<T> createSmallMemoryFootprintSet() {
        return new HashSet<>();
    }
}
