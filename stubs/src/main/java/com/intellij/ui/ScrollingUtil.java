// Stand-in for the IntelliJ Platform's ScrollingUtil: selects an item of a list and scrolls it into view.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JList;
import javax.swing.JTable;

public final class ScrollingUtil {
    private ScrollingUtil() { }

    public static void selectItem(@NotNull JList<?> list, int index) {
        if (index < 0 || index >= list.getModel().getSize()) return;
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
    }

    public static void ensureSelectionExists(@NotNull JList<?> list) {
        if (list.getSelectedIndex() < 0 && list.getModel().getSize() > 0) selectItem(list, 0);
    }

    public static void ensureSelectionExists(@NotNull JTable table) {
        if (table.getSelectedRow() < 0 && table.getRowCount() > 0) table.setRowSelectionInterval(0, 0);
    }

    public static void ensureIndexIsVisible(@NotNull JList<?> list, int index, int moveDirection) { list.ensureIndexIsVisible(index); }
}
