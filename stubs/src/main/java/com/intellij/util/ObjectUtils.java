// Stand-in for the IntelliJ Platform's ObjectUtils.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static <T> @Nullable T tryCast(@Nullable Object obj, @NotNull Class<T> clazz) {
        return clazz.isInstance(obj) ? clazz.cast(obj) : null;
    }

    public static <T> @NotNull T notNull(@Nullable T value, @NotNull T defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static boolean equals(@Nullable Object obj1, @Nullable Object obj2) {
        return Objects.equals(obj1, obj2);
    }

    public static <T extends Comparable<? super T>> int compare(@Nullable T a, @Nullable T b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        return a.compareTo(b);
    }
}
