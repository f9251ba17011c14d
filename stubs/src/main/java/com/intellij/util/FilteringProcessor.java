// Stand-in for the IntelliJ Platform's FilteringProcessor: hands on only what passes a filter.
package com.intellij.util;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;

public class FilteringProcessor<T> implements Processor<T> {
    private final Condition<? super T> filter;
    private final Processor<? super T> processor;

    public FilteringProcessor(@NotNull Condition<? super T> filter, @NotNull Processor<? super T> processor) {
        this.filter = filter;
        this.processor = processor;
    }

    @Override
    public boolean process(T t) {
        return !filter.value(t) || processor.process(t);
    }
}
