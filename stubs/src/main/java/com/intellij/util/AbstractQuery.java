// Stand-in for the IntelliJ Platform's AbstractQuery: a query defined by how it feeds a processor.
package com.intellij.util;

import com.intellij.openapi.application.ReadAction;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractQuery<Result> implements Query<Result> {
    protected abstract boolean processResults(@NotNull Processor<? super Result> consumer);

    @Override
    public boolean forEach(@NotNull Processor<? super Result> consumer) {
        return processResults(consumer);
    }

    public static <T> @NotNull Query<T> wrapInReadAction(@NotNull Query<? extends T> query) {
        return new AbstractQuery<>() {
            @Override
            protected boolean processResults(@NotNull Processor<? super T> consumer) {
                return query.forEach((Processor<T>) t -> ReadAction.compute(() -> consumer.process(t)));
            }
        };
    }
}
