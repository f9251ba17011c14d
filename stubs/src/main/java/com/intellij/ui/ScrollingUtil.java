// Stand-in for the IntelliJ Platform's ScrollingUtil: selects an item of a list and scrolls it into view.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import java.awt.event.KeyEvent;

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

    /** Up typed in the given component moves the list's selection up. */
    public static void installMoveUpAction(@NotNull JList<?> list, @Nullable JComponent focusParent) {
        JComponent target = focusParent != null ? focusParent : list;
        target.registerKeyboardAction(e -> moveSelection(list, -1), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
    }

    /** Down typed in the given component moves the list's selection down. */
    public static void installMoveDownAction(@NotNull JList<?> list, @Nullable JComponent focusParent) {
        JComponent target = focusParent != null ? focusParent : list;
        target.registerKeyboardAction(e -> moveSelection(list, 1), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
    }

    private static void moveSelection(JList<?> list, int step) {
        int size = list.getModel().getSize();
        if (size == 0) return;
        // This stub stops at the first and last items, whereas the platform can wrap around to the
        // other end when cyclic scrolling is turned on.
        int index = list.getSelectedIndex() < 0 ? (step > 0 ? 0 : size - 1) : Math.max(0, Math.min(size - 1, list.getSelectedIndex() + step));
        selectItem(list, index);
    }

    /**
     * This stub ignores moveDirection and scrolls only to the index itself, whereas the platform
     * uses the direction to keep further rows in view.
     */
    public static void ensureIndexIsVisible(@NotNull JList<?> list, int index, int moveDirection) { list.ensureIndexIsVisible(index); }
}
