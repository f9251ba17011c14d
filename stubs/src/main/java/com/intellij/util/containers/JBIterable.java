// Stand-in for the IntelliJ Platform's JBIterable: a lazy iterable with the usual operations.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.StreamSupport;

public abstract class JBIterable<E> implements Iterable<E> {
    public static <E> @NotNull JBIterable<E> from(@Nullable Iterable<? extends E> iterable) {
        if (iterable == null) return empty();
        return new JBIterable<>() {
            @SuppressWarnings("unchecked")
            @Override
            public @NotNull Iterator<E> iterator() {
                return (Iterator<E>) iterable.iterator();
            }
        };
    }

    @SafeVarargs
    public static <E> @NotNull JBIterable<E> of(E @NotNull ... elements) {
        return from(Arrays.asList(elements));
    }

    public static <E> @NotNull JBIterable<E> empty() {
        return from(Collections.emptyList());
    }

    public final @NotNull JBIterable<E> filter(@NotNull Condition<? super E> condition) {
        JBIterable<E> self = this;
        return from(() -> StreamSupport.stream(self.spliterator(), false).filter(condition::value).iterator());
    }

    public final <T> @NotNull JBIterable<T> filter(@NotNull Class<T> type) {
        return filter(type::isInstance).map(type::cast);
    }

    public final <T> @NotNull JBIterable<T> map(@NotNull Function<? super E, ? extends T> function) {
        JBIterable<E> self = this;
        return from(() -> StreamSupport.stream(self.spliterator(), false).<T>map(function).iterator());
    }

    public final @Nullable E first() {
        Iterator<E> it = iterator();
        return it.hasNext() ? it.next() : null;
    }

    public final boolean isEmpty() {
        return !iterator().hasNext();
    }

    public final int size() {
        int count = 0;
        for (E ignored : this) count++;
        return count;
    }

    public final @NotNull List<E> toList() {
        List<E> result = new ArrayList<>();
        forEach(result::add);
        return result;
    }

    public final @NotNull Set<E> toSet() {
        Set<E> result = new LinkedHashSet<>();
        forEach(result::add);
        return result;
    }

    public final void consumeEach(@NotNull Consumer<? super E> consumer) {
        forEach(consumer);
    }
}
