// Stand-in for the IntelliJ Platform's OrderedSet: a list without repeats.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;

public class OrderedSet<T> extends ArrayList<T> {
    public OrderedSet() {
    }

    public OrderedSet(@NotNull Collection<? extends T> source) {
        addAll(source);
    }

    @Override
    public boolean add(T t) {
        return !contains(t) && super.add(t);
    }

    @Override
    public boolean addAll(@NotNull Collection<? extends T> c) {
        boolean changed = false;
        for (T t : c) changed |= add(t);
        return changed;
    }
}
