// Stand-in for the IntelliJ Platform's EmptyQuery: a query with no results.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public class EmptyQuery<R> implements Query<R> {
    private static final EmptyQuery<?> EMPTY = new EmptyQuery<>();

    @SuppressWarnings("unchecked")
    public static <T> @NotNull Query<T> getEmptyQuery() {
        return (Query<T>) EMPTY;
    }

    @Override
    public boolean forEach(@NotNull Processor<? super R> consumer) {
        return true;
    }
}
