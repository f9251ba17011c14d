// Stand-in for the IntelliJ Platform's ComboBoxTableCellEditor: edits a cell with a combo box of the column's enum values or the cell's value.
package com.intellij.util.ui.table;

import com.intellij.openapi.ui.ComboBox;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import java.awt.Component;

public class ComboBoxTableCellEditor extends DefaultCellEditor {
    public static final ComboBoxTableCellEditor INSTANCE = new ComboBoxTableCellEditor();

    public ComboBoxTableCellEditor() { super(new ComboBox<>()); }

    @Override
    @SuppressWarnings("unchecked")
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        ComboBox<Object> box = (ComboBox<Object>) getComponent();
        Class<?> type = table.getColumnClass(column);
        DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<>();
        if (type != null && type.isEnum()) for (Object constant : type.getEnumConstants()) model.addElement(constant);
        else if (value != null) model.addElement(value);
        box.setModel(model);
        box.setSelectedItem(value);
        return box;
    }
}
