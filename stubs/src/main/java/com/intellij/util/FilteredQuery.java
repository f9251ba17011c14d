// Stand-in for the IntelliJ Platform's FilteredQuery: the results of a query that pass a filter.
package com.intellij.util;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;

public class FilteredQuery<T> implements Query<T> {
    private final Query<T> original;
    private final Condition<? super T> filter;

    public FilteredQuery(@NotNull Query<T> original, @NotNull Condition<? super T> filter) {
        this.original = original;
        this.filter = filter;
    }

    @Override
    public boolean forEach(@NotNull Processor<? super T> consumer) {
        return original.forEach((Processor<T>) t -> !filter.value(t) || consumer.process(t));
    }
}
