// Stand-in for the IntelliJ Platform's JBIterator: an iterator with advance() and current().
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class JBIterator<E> implements Iterator<E> {
    private final Iterator<? extends E> delegate;
    private E current;
    private boolean hasCurrent;

    private JBIterator(Iterator<? extends E> delegate) {
        this.delegate = delegate;
    }

    public static <E> @NotNull JBIterator<E> from(@NotNull Iterator<? extends E> it) {
        return new JBIterator<>(it);
    }

    public boolean advance() {
        hasCurrent = delegate.hasNext();
        current = hasCurrent ? delegate.next() : null;
        return hasCurrent;
    }

    public E current() {
        if (!hasCurrent) throw new NoSuchElementException();
        return current;
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public E next() {
        advance();
        return current();
    }
}
