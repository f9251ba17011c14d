// Stand-in for the IntelliJ Platform's MergeQuery: the results of one query, then those of another.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public class MergeQuery<T> implements Query<T> {
    private final Query<? extends T> query1;
    private final Query<? extends T> query2;

    public MergeQuery(@NotNull Query<? extends T> query1, @NotNull Query<? extends T> query2) {
        this.query1 = query1;
        this.query2 = query2;
    }

    @Override
    public boolean forEach(@NotNull Processor<? super T> consumer) {
        return query1.forEach((Processor<T>) consumer::process) && query2.forEach((Processor<T>) consumer::process);
    }
}
