// Stand-in for the IntelliJ Platform's ComboBoxCellEditor: edits a text cell by choosing among the given items.
package com.intellij.util.ui;

import com.intellij.openapi.ui.ComboBox;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import java.awt.Component;
import java.util.List;

public abstract class ComboBoxCellEditor extends DefaultCellEditor {
    public ComboBoxCellEditor() { super(new ComboBox<String>()); }

    protected abstract List<String> getComboBoxItems();

    protected boolean isComboboxEditable() { return false; }

    @Override
    @SuppressWarnings("unchecked")
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        ComboBox<String> box = (ComboBox<String>) getComponent();
        box.setModel(new DefaultComboBoxModel<>(getComboBoxItems().toArray(new String[0])));
        box.setEditable(isComboboxEditable());
        box.setSelectedItem(value);
        return box;
    }
}
