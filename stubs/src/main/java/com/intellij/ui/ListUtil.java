// Stand-in for the IntelliJ Platform's ListUtil: removing and moving the selected items of a JList.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import java.util.ArrayList;
import java.util.List;

public final class ListUtil {
    private ListUtil() { }

    @SuppressWarnings("unchecked")
    public static <T> @NotNull List<T> removeSelectedItems(@NotNull JList<T> list) {
        int[] indices = list.getSelectedIndices();
        List<T> removed = new ArrayList<>();
        ListModel<T> model = list.getModel();
        for (int i = indices.length - 1; i >= 0; i--) {
            int index = indices[i];
            removed.add(0, model.getElementAt(index));
            if (model instanceof DefaultListModel<T> d) d.remove(index);
            else if (model instanceof CollectionListModel<T> c) c.remove(index);
        }
        if (model.getSize() > 0 && indices.length > 0) list.setSelectedIndex(Math.min(indices[0], model.getSize() - 1));
        return removed;
    }

    public static <T> void removeIndices(@NotNull JList<T> list, int @NotNull [] indices) {
        list.setSelectedIndices(indices);
        removeSelectedItems(list);
    }

    public static <T> void moveSelectedItemsUp(@NotNull JList<T> list) { move(list, -1); }

    public static <T> void moveSelectedItemsDown(@NotNull JList<T> list) { move(list, 1); }

    public static <T> boolean canMoveSelectedItemsUp(@NotNull JList<T> list) {
        int index = list.getSelectedIndex();
        return index > 0 && movable(list);
    }

    public static <T> boolean canMoveSelectedItemsDown(@NotNull JList<T> list) {
        int index = list.getSelectedIndex();
        return index >= 0 && index < list.getModel().getSize() - 1 && movable(list);
    }

    private static <T> boolean movable(JList<T> list) {
        return list.getModel() instanceof DefaultListModel || list.getModel() instanceof CollectionListModel;
    }

    /**
     * Only the first selected item moves in this stub, and the selection ends up on that item
     * alone, unlike the IntelliJ Platform, which moves every selected item together.
     */
    private static <T> void move(JList<T> list, int delta) {
        int index = list.getSelectedIndex();
        ListModel<T> model = list.getModel();
        int target = index + delta;
        if (index < 0 || target < 0 || target >= model.getSize()) return;
        if (model instanceof DefaultListModel<T> d) {
            T item = d.remove(index);
            d.add(target, item);
        } else if (model instanceof CollectionListModel<T> c) {
            c.exchangeRows(index, target);
        } else {
            return;
        }
        list.setSelectedIndex(target);
    }
}
