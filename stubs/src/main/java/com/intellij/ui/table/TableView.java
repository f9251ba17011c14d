// Stand-in for the IntelliJ Platform's TableView: a JBTable over a ListTableModel whose columns give renderers and editors.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TableView<Item> extends JBTable {
    public TableView() { this(new ListTableModel<>(ColumnInfo.EMPTY_ARRAY)); }

    public TableView(ListTableModel<Item> model) {
        super(model);
        setModelAndUpdateColumns(model);
    }

    @SuppressWarnings("unchecked")
    public ListTableModel<Item> getListTableModel() { return (ListTableModel<Item>) getModel(); }

    public ListTableModel<Item> getTableViewModel() { return getListTableModel(); }

    public void setModelAndUpdateColumns(@NotNull ListTableModel<Item> model) {
        setModel(model);
        updateColumnSizes();
    }

    public void updateColumnSizes() {
        if (!(getModel() instanceof ListTableModel<?> model)) return;
        ColumnInfo[] infos = model.getColumnInfos();
        for (int i = 0; i < infos.length && i < getColumnModel().getColumnCount(); i++) {
            int width = infos[i].getWidth(this);
            if (width > 0) {
                TableColumn column = getColumnModel().getColumn(i);
                column.setPreferredWidth(width);
                column.setMaxWidth(width);
                column.setMinWidth(width);
            }
        }
    }

    public @NotNull List<Item> getItems() { return getListTableModel().getItems(); }

    public @Nullable Item getSelectedObject() {
        int row = getSelectedRow();
        return row < 0 ? null : getListTableModel().getItem(convertRowIndexToModel(row));
    }

    public @NotNull List<Item> getSelectedObjects() {
        List<Item> result = new ArrayList<>();
        for (int row : getSelectedRows()) result.add(getListTableModel().getItem(convertRowIndexToModel(row)));
        return result;
    }

    public void setSelection(@NotNull Collection<? extends Item> selection) {
        clearSelection();
        for (Item item : selection) {
            int row = getListTableModel().indexOf(item);
            if (row >= 0) addRowSelectionInterval(convertRowIndexToView(row), convertRowIndexToView(row));
        }
    }

    public void stopEditing() {
        if (isEditing() && getCellEditor() != null) getCellEditor().stopCellEditing();
    }

    @Override
    @SuppressWarnings("unchecked")
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (getModel() instanceof ListTableModel<?> model && row < model.getRowCount()) {
            ColumnInfo info = model.getColumnInfos()[convertColumnIndexToModel(column)];
            TableCellRenderer renderer = info.getRenderer(model.getItem(convertRowIndexToModel(row)));
            if (renderer != null) return renderer;
        }
        return super.getCellRenderer(row, column);
    }

    @Override
    @SuppressWarnings("unchecked")
    public TableCellEditor getCellEditor(int row, int column) {
        if (getModel() instanceof ListTableModel<?> model && row < model.getRowCount()) {
            ColumnInfo info = model.getColumnInfos()[convertColumnIndexToModel(column)];
            TableCellEditor editor = info.getEditor(model.getItem(convertRowIndexToModel(row)));
            if (editor != null) return editor;
        }
        return super.getCellEditor(row, column);
    }
}
