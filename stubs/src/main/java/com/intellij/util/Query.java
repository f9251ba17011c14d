// Stand-in for the IntelliJ Platform's Query: a search whose results are walked by a processor.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public interface Query<Result> extends Iterable<Result> {
    boolean forEach(@NotNull Processor<? super Result> consumer);

    default void forEach(@NotNull java.util.function.Consumer<? super Result> consumer) {
        forEach((Processor<Result>) r -> {
            consumer.accept(r);
            return true;
        });
    }

    default @NotNull Collection<Result> findAll() {
        List<Result> result = new ArrayList<>();
        forEach((Processor<Result>) r -> {
            result.add(r);
            return true;
        });
        return result;
    }

    default @Nullable Result findFirst() {
        List<Result> first = new ArrayList<>(1);
        forEach((Processor<Result>) r -> {
            first.add(r);
            return false;
        });
        return first.isEmpty() ? null : first.get(0);
    }

    default Result @NotNull [] toArray(Result @NotNull [] a) {
        return findAll().toArray(a);
    }

    default boolean anyMatch(@NotNull Predicate<? super Result> predicate) {
        return !forEach((Processor<Result>) r -> !predicate.test(r));
    }

    default @NotNull Iterable<Result> asIterable() {
        return this;
    }

    @Override
    default @NotNull Iterator<Result> iterator() {
        return findAll().iterator();
    }

    default <R> @NotNull Query<R> mapping(@NotNull java.util.function.Function<? super Result, ? extends R> mapper) {
        Query<Result> self = this;
        return (Processor<? super R> consumer) -> self.forEach((Processor<Result>) r -> consumer.process(mapper.apply(r)));
    }

    default <R> @NotNull Query<R> flatMapping(@NotNull java.util.function.Function<? super Result, ? extends Query<? extends R>> mapper) {
        Query<Result> self = this;
        return (Processor<? super R> consumer) -> self.forEach((Processor<Result>) r -> {
            Query<? extends R> inner = mapper.apply(r);
            return inner.forEach((Processor<R>) consumer::process);
        });
    }

    default @NotNull Query<Result> filtering(@NotNull Predicate<? super Result> predicate) {
        return new FilteredQuery<>(this, predicate::test);
    }

    default @NotNull Query<Result> allowParallelProcessing() {
        return this;
    }
}
