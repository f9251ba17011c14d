// Stand-in for the IntelliJ Platform's TableUtil: selecting, editing and moving rows of a JTable.
package com.intellij.ui;

import com.intellij.util.ui.EditableModel;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class TableUtil {
    private TableUtil() { }

    public static void stopEditing(@NotNull JTable table) {
        if (table.isEditing() && table.getCellEditor() != null && !table.getCellEditor().stopCellEditing()) table.getCellEditor().cancelCellEditing();
    }

    public static void selectRows(@NotNull JTable table, int @NotNull [] viewRows) {
        ListSelectionModel selection = table.getSelectionModel();
        selection.clearSelection();
        for (int row : viewRows) {
            if (row >= 0 && row < table.getRowCount()) selection.addSelectionInterval(row, row);
        }
        scrollSelectionToVisible(table);
    }

    public static void scrollSelectionToVisible(@NotNull JTable table) {
        int row = table.getSelectedRow();
        if (row >= 0) table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    public static void editCellAt(@NotNull JTable table, int row, int column) {
        if (table.editCellAt(row, column)) {
            java.awt.Component editor = table.getEditorComponent();
            if (editor != null) editor.requestFocusInWindow();
        }
    }

    public static void moveSelectedItemsUp(@NotNull JTable table) { move(table, -1); }

    public static void moveSelectedItemsDown(@NotNull JTable table) { move(table, 1); }

    private static void move(JTable table, int delta) {
        if (!(table.getModel() instanceof EditableModel model)) return;
        stopEditing(table);
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) return;
        if (delta < 0 && rows[0] == 0 || delta > 0 && rows[rows.length - 1] == table.getRowCount() - 1) return;
        if (delta > 0) for (int i = rows.length - 1; i >= 0; i--) model.exchangeRows(rows[i], rows[i] + 1);
        else for (int row : rows) model.exchangeRows(row, row - 1);
        for (int i = 0; i < rows.length; i++) rows[i] += delta;
        selectRows(table, rows);
    }

    public static void removeSelectedItems(@NotNull JTable table) {
        if (!(table.getModel() instanceof EditableModel model)) return;
        stopEditing(table);
        int[] rows = table.getSelectedRows();
        for (int i = rows.length - 1; i >= 0; i--) model.removeRow(rows[i]);
    }
}
