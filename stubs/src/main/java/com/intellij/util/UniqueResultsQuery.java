// Stand-in for the IntelliJ Platform's UniqueResultsQuery: the results of a query without repeats.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

public class UniqueResultsQuery<T, M> implements Query<T> {
    private final Query<? extends T> original;
    private final Function<? super T, ? extends M> mapper;

    public UniqueResultsQuery(@NotNull Query<? extends T> original) {
        this(original, t -> (M) t);
    }

    public UniqueResultsQuery(@NotNull Query<? extends T> original, @NotNull Function<? super T, ? extends M> mapper) {
        this.original = original;
        this.mapper = mapper;
    }

    @Override
    public boolean forEach(@NotNull Processor<? super T> consumer) {
        Set<M> seen = new HashSet<>();
        return original.forEach((Processor<T>) t -> !seen.add(mapper.apply(t)) || consumer.process(t));
    }
}
