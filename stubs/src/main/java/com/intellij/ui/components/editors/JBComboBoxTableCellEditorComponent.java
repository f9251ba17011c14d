// Stand-in for the IntelliJ Platform's JBComboBoxTableCellEditorComponent: a list of options popped up over a table cell.
package com.intellij.ui.components.editors;

import com.intellij.openapi.ui.ComboBox;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;

public class JBComboBoxTableCellEditorComponent extends JPanel {
    private final JTable myTable;
    private final ComboBox<Object> myBox = new ComboBox<>();
    private int myRow;
    private int myColumn;

    public JBComboBoxTableCellEditorComponent() { this(null); }

    public JBComboBoxTableCellEditorComponent(JTable table) {
        super(new BorderLayout());
        myTable = table;
        add(myBox, BorderLayout.CENTER);
    }

    public void setCell(JTable table, int row, int column) {
        myRow = row;
        myColumn = column;
    }

    public void setOptions(Object... options) { myBox.setModel(new DefaultComboBoxModel<>(options)); }

    private Object myDefaultValue;

    public void setDefaultValue(Object value) { myDefaultValue = value; myBox.setSelectedItem(value); }

    public Object getDefaultValue() { return myDefaultValue; }

    public Object getEditorValue() { return myBox.getSelectedItem(); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setRenderer(ListCellRenderer renderer) { myBox.setRenderer(renderer); }

    public void addActionListener(ActionListener listener) { myBox.addActionListener(listener); }

    /**
     * Ignored in this stub; the platform's editor uses this function to draw each option.
     */
    public void setToString(java.util.function.Function<Object, String> toString) { }

    public void setWide(boolean wide) { }
}
