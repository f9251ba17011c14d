// Stand-in for the IntelliJ Platform's RecursionManager: computes unless the same key is already being computed on this thread.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class RecursionManager {
    private static final ThreadLocal<List<Object>> stack = ThreadLocal.withInitial(ArrayList::new);

    private RecursionManager() {
    }

    /**
     * memoize is ignored here, while the platform uses it to decide whether results may be cached
     * while an outer call on the same thread is still running.
     */
    public static <T> @Nullable T doPreventingRecursion(@NotNull Object key, boolean memoize, @NotNull Computable<T> computation) {
        List<Object> keys = stack.get();
        if (keys.contains(key)) return null;
        keys.add(key);
        try {
            return computation.compute();
        } finally {
            keys.remove(keys.size() - 1);
        }
    }
}
