/*
 * Narrows the generic cell-renderer callback to PTable and PTableItem. The generic callback is
 * final and passes on only when the table and the value are both of those types; otherwise nothing
 * is customised.
 */
package com.telsaria.ampintellij.ui.ptable;

import com.intellij.ui.ColoredTableCellRenderer;

import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a cell of a {@link PTable} from the row's item.
 */
public abstract class PTableCellRenderer extends ColoredTableCellRenderer {

    @Override
    protected final void customizeCellRenderer(@NotNull JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
        if (table instanceof PTable && value instanceof PTableItem) {
            customizeCellRenderer((PTable) table, (PTableItem<?>) value, selected, hasFocus, row, column);
        }
    }

    protected abstract void customizeCellRenderer(@NotNull PTable table, @NotNull PTableItem<?> item, boolean selected, boolean hasFocus, int row, int column);
}
