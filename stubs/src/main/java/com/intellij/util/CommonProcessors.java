// Stand-in for the IntelliJ Platform's CommonProcessors: processors that collect or find.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public final class CommonProcessors {
    private CommonProcessors() {
    }

    public static class CollectProcessor<T> implements Processor<T> {
        private final Collection<T> collection;

        public CollectProcessor() {
            this(new ArrayList<>());
        }

        public CollectProcessor(@NotNull Collection<T> collection) {
            this.collection = collection;
        }

        @Override
        public boolean process(T t) {
            if (accept(t)) collection.add(t);
            return true;
        }

        protected boolean accept(T t) {
            return true;
        }

        public @NotNull Collection<T> getResults() {
            return collection;
        }

        public T @NotNull [] toArray(T @NotNull [] a) {
            return collection.toArray(a);
        }
    }

    public static class CollectUniquesProcessor<T> extends CollectProcessor<T> {
        public CollectUniquesProcessor() {
            super(new LinkedHashSet<>());
        }
    }

    public static class FindFirstProcessor<T> implements Processor<T> {
        private T value;

        @Override
        public boolean process(T t) {
            if (accept(t)) {
                value = t;
                return false;
            }
            return true;
        }

        protected boolean accept(T t) {
            return true;
        }

        public boolean isFound() {
            return value != null;
        }

        public @Nullable T getFoundValue() {
            return value;
        }
    }
}
