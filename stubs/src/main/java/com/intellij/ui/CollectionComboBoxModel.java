// Stand-in for the IntelliJ Platform's CollectionComboBoxModel: a combo box model over a java.util.List with a selection.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.ComboBoxModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionComboBoxModel<T> extends CollectionListModel<T> implements ComboBoxModel<T> {
    protected T mySelection;

    public CollectionComboBoxModel() { super(); }

    public CollectionComboBoxModel(@NotNull List<T> items) { this(items, items.isEmpty() ? null : items.get(0)); }

    public CollectionComboBoxModel(@NotNull Collection<T> items) { this(new ArrayList<>(items)); }

    public CollectionComboBoxModel(@NotNull List<T> items, @Nullable T selection) {
        super(items);
        mySelection = selection;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setSelectedItem(@Nullable Object item) {
        if (mySelection == item) return;
        mySelection = (T) item;
        fireContentsChanged(this, -1, -1);
    }

    @Override public @Nullable Object getSelectedItem() { return mySelection; }

    public @Nullable T getSelected() { return mySelection; }

    public void update() { fireContentsChanged(this, -1, -1); }

    @Override
    public void replaceAll(@NotNull List<? extends T> elements) {
        super.replaceAll(elements);
        if (mySelection != null && !contains(mySelection)) setSelectedItem(null);
    }
}
