// Stand-in for the IntelliJ Platform's ListModelEditorBase: edits copies of a list of items; apply() hands back the edited list.
package com.intellij.util.ui;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.ui.CollectionListModel;
import org.jetbrains.annotations.NotNull;

import javax.swing.ListSelectionModel;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class ListModelEditorBase<T> {
    protected final CollectionListModel<T> model = new CollectionListModel<>();
    protected final ListItemEditor<T> itemEditor;
    private List<T> myOriginal = new ArrayList<>();

    protected ListModelEditorBase(@NotNull ListItemEditor<T> itemEditor) { this.itemEditor = itemEditor; }

    public @NotNull CollectionListModel<T> getModel() { return model; }

    public void reset(@NotNull List<? extends T> items) {
        myOriginal = new ArrayList<>(items);
        List<T> copies = new ArrayList<>();
        for (T item : items) copies.add(itemEditor.clone(item, false));
        model.replaceAll(copies);
    }

    /** The copy of the item that edits go to: the list already holds copies of the original items. */
    public @NotNull T getMutable(@NotNull T item) {
        if (model.getItems().contains(item)) return item;
        T copy = itemEditor.clone(item, false);
        model.add(copy);
        return copy;
    }

    public boolean isModified() {
        List<T> items = model.getItems();
        if (items.size() != myOriginal.size()) return true;
        for (int i = 0; i < items.size(); i++) if (!Objects.equals(items.get(i), myOriginal.get(i))) return true;
        return false;
    }

    /** The edited items, without empty ones; they become the new unmodified state. */
    public @NotNull List<T> apply() {
        List<T> result = new ArrayList<>();
        for (T item : model.getItems()) if (!itemEditor.isEmpty(item)) result.add(item);
        myOriginal = new ArrayList<>(result);
        return result;
    }

    /** Refuses the list while an item that is not empty has no name. */
    public final void ensureNonEmptyNames(@NotNull String errorMessage) throws ConfigurationException {
        for (T item : model.getItems()) {
            if (itemEditor.isEmpty(item)) continue;
            String name = itemEditor.getName(item);
            if (name == null || name.trim().isEmpty()) throw new ConfigurationException(errorMessage);
        }
    }

    protected boolean areSelectedItemsRemovable(@NotNull ListSelectionModel selectionModel) {
        int min = selectionModel.getMinSelectionIndex();
        int max = selectionModel.getMaxSelectionIndex();
        if (min < 0) return false;
        for (int i = min; i <= max && i < model.getSize(); i++) {
            if (selectionModel.isSelectedIndex(i) && !itemEditor.isRemovable(model.getElementAt(i))) return false;
        }
        return true;
    }
}
