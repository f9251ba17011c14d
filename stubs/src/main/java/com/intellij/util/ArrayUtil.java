// Stand-in for the IntelliJ Platform's ArrayUtil.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Collection;

public final class ArrayUtil {
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    private ArrayUtil() {
    }

    public static String @NotNull [] toStringArray(@Nullable Collection<String> collection) {
        return collection == null ? EMPTY_STRING_ARRAY : collection.toArray(EMPTY_STRING_ARRAY);
    }

    public static <T> T @NotNull [] reverseArray(T @NotNull [] array) {
        T[] result = Arrays.copyOf(array, array.length);
        for (int i = 0; i < array.length; i++) result[i] = array[array.length - 1 - i];
        return result;
    }

    public static boolean isEmpty(Object @Nullable [] array) {
        return array == null || array.length == 0;
    }

    public static <T> @Nullable T getFirstElement(T @Nullable [] array) {
        return array == null || array.length == 0 ? null : array[0];
    }
}
