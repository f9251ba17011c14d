// Stand-in for the IntelliJ Platform's ListTableModel: a table model of a list of rows, with ColumnInfo columns.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ListTableModel<Item> extends AbstractTableModel implements EditableModel {
    private ColumnInfo[] myColumnInfos;
    private List<Item> myItems;

    public ListTableModel(ColumnInfo @NotNull ... columnInfos) { this(columnInfos, new ArrayList<>()); }

    public ListTableModel(ColumnInfo @NotNull [] columnInfos, @NotNull List<Item> items) { this(columnInfos, items, 0); }

    /**
     * `selectedColumn` is ignored. The IntelliJ Platform's ListTableModel takes it as the initial
     * sort column, but this class keeps no sort state and never sorts rows.
     */
    public ListTableModel(ColumnInfo @NotNull [] columnInfos, @NotNull List<Item> items, int selectedColumn) {
        myColumnInfos = columnInfos;
        myItems = items;
    }

    public ColumnInfo[] getColumnInfos() { return myColumnInfos; }

    public void setColumnInfos(ColumnInfo[] columnInfos) {
        myColumnInfos = columnInfos;
        fireTableStructureChanged();
    }

    public @NotNull List<Item> getItems() { return Collections.unmodifiableList(myItems); }

    public void setItems(@NotNull List<Item> items) {
        myItems = items;
        fireTableDataChanged();
    }

    @Override public int getRowCount() { return myItems.size(); }

    @Override public int getColumnCount() { return myColumnInfos.length; }

    @Override public String getColumnName(int column) { return myColumnInfos[column].getName(); }

    @Override public Class<?> getColumnClass(int column) { return myColumnInfos[column].getColumnClass(); }

    public Item getItem(int row) { return myItems.get(row); }

    public Object getRowValue(int row) { return myItems.get(row); }

    public int indexOf(Item item) { return myItems.indexOf(item); }

    @Override
    @SuppressWarnings("unchecked")
    public Object getValueAt(int row, int column) { return myColumnInfos[column].valueOf(myItems.get(row)); }

    @Override
    @SuppressWarnings("unchecked")
    public boolean isCellEditable(int row, int column) { return myColumnInfos[column].isCellEditable(myItems.get(row)); }

    @Override
    @SuppressWarnings("unchecked")
    public void setValueAt(Object value, int row, int column) {
        if (row >= myItems.size()) return;
        myColumnInfos[column].setValue(myItems.get(row), value);
        fireTableCellUpdated(row, column);
    }

    public void addRow(Item item) {
        myItems.add(item);
        fireTableRowsInserted(myItems.size() - 1, myItems.size() - 1);
    }

    public void insertRow(int index, Item item) {
        myItems.add(index, item);
        fireTableRowsInserted(index, index);
    }

    public void addRows(@NotNull Collection<? extends Item> items) {
        if (items.isEmpty()) return;
        int first = myItems.size();
        myItems.addAll(items);
        fireTableRowsInserted(first, myItems.size() - 1);
    }

    @Override public void addRow() { }

    @Override
    public void removeRow(int index) {
        myItems.remove(index);
        fireTableRowsDeleted(index, index);
    }

    @Override
    public void exchangeRows(int oldIndex, int newIndex) {
        Collections.swap(myItems, oldIndex, newIndex);
        fireTableRowsUpdated(Math.min(oldIndex, newIndex), Math.max(oldIndex, newIndex));
    }

    @Override public boolean canExchangeRows(int oldIndex, int newIndex) { return true; }
}
