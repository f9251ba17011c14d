// Stand-in for the IntelliJ Platform's CollectionListModel: a Swing list model over a java.util.List.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionListModel<T> extends AbstractListModel<T> {
    private final List<T> myItems;

    public CollectionListModel(@NotNull Collection<? extends T> items) { myItems = new ArrayList<>(items); }

    @SafeVarargs
    public CollectionListModel(T @NotNull ... items) { myItems = new ArrayList<>(Arrays.asList(items)); }

    public CollectionListModel() { myItems = new ArrayList<>(); }

    protected final List<T> getInternalList() { return myItems; }

    @Override public int getSize() { return myItems.size(); }

    @Override public T getElementAt(int index) { return myItems.get(index); }

    public void add(T element) {
        myItems.add(element);
        fireIntervalAdded(this, myItems.size() - 1, myItems.size() - 1);
    }

    public void add(int index, T element) {
        myItems.add(index, element);
        fireIntervalAdded(this, index, index);
    }

    public void add(@NotNull List<? extends T> elements) { addAll(myItems.size(), elements); }

    public void addAll(int index, @NotNull List<? extends T> elements) {
        if (elements.isEmpty()) return;
        myItems.addAll(index, elements);
        fireIntervalAdded(this, index, index + elements.size() - 1);
    }

    public void remove(@NotNull T element) {
        int index = myItems.indexOf(element);
        if (index >= 0) remove(index);
    }

    public T remove(int index) {
        T removed = myItems.remove(index);
        fireIntervalRemoved(this, index, index);
        return removed;
    }

    public void removeAll() {
        int size = myItems.size();
        if (size == 0) return;
        myItems.clear();
        fireIntervalRemoved(this, 0, size - 1);
    }

    public void replaceAll(@NotNull List<? extends T> elements) {
        removeAll();
        add(elements);
    }

    public void setElementAt(@NotNull T item, int index) {
        myItems.set(index, item);
        fireContentsChanged(this, index, index);
    }

    public void contentsChanged(@NotNull T element) {
        int i = myItems.indexOf(element);
        if (i >= 0) fireContentsChanged(this, i, i);
    }

    public void allContentsChanged() { fireContentsChanged(this, 0, Math.max(0, myItems.size() - 1)); }

    public void sort(Comparator<? super T> comparator) {
        myItems.sort(comparator);
        allContentsChanged();
    }

    public @NotNull List<T> getItems() { return Collections.unmodifiableList(myItems); }

    public @NotNull List<T> toList() { return new ArrayList<>(myItems); }

    public int getElementIndex(T item) { return myItems.indexOf(item); }

    public boolean isEmpty() { return myItems.isEmpty(); }

    public boolean contains(T item) { return myItems.contains(item); }

    public void exchangeRows(int oldIndex, int newIndex) {
        Collections.swap(myItems, oldIndex, newIndex);
        fireContentsChanged(this, Math.min(oldIndex, newIndex), Math.max(oldIndex, newIndex));
    }
}
