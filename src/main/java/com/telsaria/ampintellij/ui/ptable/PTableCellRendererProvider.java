package com.telsaria.ampintellij.ui.ptable;

import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * Chooses renderers for each item: one for the name column and one for the value column, both
 * declared non-null.
 */
public interface PTableCellRendererProvider {

    @NotNull
    PNameRenderer getNameCellRenderer(@NotNull PTableItem item);

    @NotNull
    TableCellRenderer getValueCellRenderer(@NotNull PTableItem item);
}
