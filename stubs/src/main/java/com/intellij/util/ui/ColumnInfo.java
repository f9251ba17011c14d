// Stand-in for the IntelliJ Platform's ColumnInfo: one column of a ListTableModel (name, value of a row, editing).
package com.intellij.util.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.util.Comparator;

public abstract class ColumnInfo<Item, Aspect> {
    public static final ColumnInfo[] EMPTY_ARRAY = new ColumnInfo[0];
    private String myName;

    public ColumnInfo(String name) { myName = name; }

    public String getName() { return myName; }

    public void setName(String name) { myName = name; }

    @Override public String toString() { return getName(); }

    public abstract @Nullable Aspect valueOf(Item item);

    public void setValue(Item item, Aspect value) { }

    public boolean isCellEditable(Item item) { return false; }

    public Class<?> getColumnClass() { return String.class; }

    public @Nullable TableCellRenderer getRenderer(Item item) { return null; }

    public @Nullable TableCellEditor getEditor(Item item) { return null; }

    public @Nullable Comparator<Item> getComparator() { return null; }

    public int getWidth(JTable table) { return -1; }

    public @Nullable String getPreferredStringValue() { return null; }

    public int getAdditionalWidth() { return 0; }

    public @Nullable String getTooltipText() { return null; }

    public boolean hasError() { return false; }
}
