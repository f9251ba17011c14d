package com.telsaria.ampintellij.ui.ptable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies the editor for a given property item and column index, or null when that cell is not
 * editable.
 */
public interface PTableCellEditorProvider {

    @Nullable
    PTableCellEditor getCellEditor(@NotNull PTableItem item, int column);
}
