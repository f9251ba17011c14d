// Part of the PSI stand-in: a query over results computed on demand.
package com.intellij.psi.impl.search;

import com.intellij.util.Processor;
import com.intellij.util.Query;

import java.util.Collection;
import java.util.function.Supplier;

public final class ListQuery<T> implements Query<T> {
    private final Supplier<? extends Collection<? extends T>> results;

    public ListQuery(Supplier<? extends Collection<? extends T>> results) {
        this.results = results;
    }

    @Override
    public boolean forEach(Processor<? super T> consumer) {
        for (T result : results.get()) {
            if (!consumer.process(result)) return false;
        }
        return true;
    }
}
