// Stand-in for the IntelliJ Platform's ListTableWithButtons: an editable table of elements with add and remove buttons.
package com.intellij.execution.util;

import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.TableView;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public abstract class ListTableWithButtons<T> {
    private final List<T> myElements = new ArrayList<>();
    private TableView<T> myTableView;
    private JComponent myComponent;

    protected ListTableWithButtons() { }

    protected abstract ListTableModel<T> createListModel();

    protected abstract T createElement();

    protected abstract boolean isEmpty(T element);

    protected abstract T cloneElement(T variable);

    protected abstract boolean canDeleteElement(T selection);

    protected @Nullable ToolbarDecorator createToolbarDecorator() { return ToolbarDecorator.createDecorator(getTableView()); }

    /** The table, made on first use (the subclass is constructed by then). */
    public @NotNull TableView<T> getTableView() {
        if (myTableView == null) {
            ListTableModel<T> model = createListModel();
            model.setItems(myElements);
            myTableView = new TableView<>(model);
        }
        return myTableView;
    }

    /** The rows, in order; the table shows this list after refreshValues. */
    public @NotNull List<T> getElements() { return myElements; }

    public @NotNull JComponent getComponent() {
        if (myComponent == null) {
            ToolbarDecorator decorator = createToolbarDecorator();
            if (decorator == null) decorator = ToolbarDecorator.createDecorator(getTableView());
            myComponent = decorator
                .setAddAction(button -> addNewElement(createElement()))
                .setRemoveAction(button -> removeSelected())
                .setRemoveActionUpdater(e -> {
                    List<T> selected = getTableView().getSelectedObjects();
                    if (selected.isEmpty()) return false;
                    for (T t : selected) if (!canDeleteElement(t)) return false;
                    return true;
                })
                .createPanel();
        }
        return myComponent;
    }

    /** Shows copies of the given values. */
    public void setValues(@NotNull List<? extends T> values) {
        stopEditing();
        myElements.clear();
        for (T value : values) myElements.add(cloneElement(value));
        refreshValues();
    }

    public void refreshValues() { getTableView().getListTableModel().setItems(myElements); }

    /** Adds the element as the last row and selects it; an empty last row is selected instead of adding another. */
    protected void addNewElement(T element) {
        stopEditing();
        ListTableModel<T> model = getTableView().getListTableModel();
        int last = model.getRowCount() - 1;
        if (last >= 0 && isEmpty(model.getItem(last))) {
            getTableView().getSelectionModel().setSelectionInterval(last, last);
            return;
        }
        model.setItems(myElements);
        model.addRow(element);
        int row = model.getRowCount() - 1;
        getTableView().getSelectionModel().setSelectionInterval(row, row);
        getTableView().editCellAt(row, 0);
    }

    private void removeSelected() {
        stopEditing();
        int[] rows = getTableView().getSelectedRows();
        ListTableModel<T> model = getTableView().getListTableModel();
        for (int i = rows.length - 1; i >= 0; i--) {
            int index = getTableView().convertRowIndexToModel(rows[i]);
            if (canDeleteElement(model.getItem(index))) model.removeRow(index);
        }
    }

    public void stopEditing() {
        if (getTableView().isEditing() && getTableView().getCellEditor() != null) getTableView().getCellEditor().stopCellEditing();
    }

    /** A text column whose cells show the element's description as their tooltip. */
    public abstract static class ElementsColumnInfoBase<T> extends ColumnInfo<T, String> {
        private final DefaultTableCellRenderer myRenderer = new DefaultTableCellRenderer();

        protected ElementsColumnInfoBase(String name) { super(name); }

        protected abstract @Nullable String getDescription(T element);

        @Override
        public @Nullable TableCellRenderer getRenderer(T element) {
            return new TableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
                    Component c = myRenderer.getTableCellRendererComponent(table, value, selected, focus, row, column);
                    myRenderer.setToolTipText(getDescription(element));
                    return c;
                }
            };
        }
    }
}
