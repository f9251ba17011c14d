// Stand-in for the IntelliJ Platform's TableSpeedSearch: type-to-select among the rows of a JTable (first column).
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTable;

public class TableSpeedSearch extends SpeedSearchBase<JTable> {
    protected TableSpeedSearch(@NotNull JTable table) { super(table); }

    public static @NotNull TableSpeedSearch installOn(@NotNull JTable table) {
        TableSpeedSearch search = new TableSpeedSearch(table);
        search.setupListeners();
        return search;
    }

    @Override protected int getElementCount() { return myComponent.getRowCount(); }

    @Override protected int getSelectedIndex() { return myComponent.getSelectedRow(); }

    @Override
    protected String getElementText(int index) {
        // Only the first column is searched in this stub, whereas the platform class searches
        // every cell of the table.
        Object value = myComponent.getColumnCount() == 0 ? null : myComponent.getValueAt(index, 0);
        return value == null ? null : value.toString();
    }

    @Override
    protected void selectElement(int index) {
        myComponent.setRowSelectionInterval(index, index);
        myComponent.scrollRectToVisible(myComponent.getCellRect(index, 0, true));
    }
}
