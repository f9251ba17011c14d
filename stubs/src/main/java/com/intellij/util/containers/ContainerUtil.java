// Stand-in for the IntelliJ Platform's ContainerUtil: collection helpers the plug-in calls.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContainerUtil {
    public static <T> @NotNull List<T> filter(@NotNull Collection<? extends T> collection, @NotNull Condition<? super T> condition) {
        List<T> result = new ArrayList<>();
        for (T t : collection) {
            if (condition.value(t)) result.add(t);
        }
        return result;
    }

    public static <T> @Nullable T find(@NotNull Iterable<? extends T> iterable, @NotNull Condition<? super T> condition) {
        for (T t : iterable) {
            if (condition.value(t)) return t;
        }
        return null;
    }

    public static <T> @Nullable T find(T @NotNull [] array, @NotNull Condition<? super T> condition) {
        for (T t : array) {
            if (condition.value(t)) return t;
        }
        return null;
    }

    public static <T> int indexOfIdentity(@NotNull List<? extends T> list, T element) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == element) return i;
        }
        return -1;
    }

    public static <T> @Nullable T getFirstItem(@Nullable Collection<? extends T> items) {
        return items == null || items.isEmpty() ? null : items.iterator().next();
    }

    public static <T> @Nullable T getLastItem(@Nullable List<? extends T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static <T> @NotNull List<T> createLockFreeCopyOnWriteList() {
        return new java.util.concurrent.CopyOnWriteArrayList<>();
    }

    public static <T> @NotNull ConcurrentList<T> createConcurrentList() {
        return new ConcurrentList.Impl<>();
    }
}
