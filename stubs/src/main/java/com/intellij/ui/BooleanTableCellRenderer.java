// Stand-in for the IntelliJ Platform's BooleanTableCellRenderer: a check box showing a Boolean cell.
package com.intellij.ui;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;

public class BooleanTableCellRenderer extends JCheckBox implements TableCellRenderer {
    public BooleanTableCellRenderer() { this(SwingConstants.CENTER); }

    public BooleanTableCellRenderer(int horizontalAlignment) {
        setHorizontalAlignment(horizontalAlignment);
        setBorderPainted(false);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setSelected(value instanceof Boolean b ? b : value != null && Boolean.parseBoolean(value.toString()));
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setEnabled(table.isCellEditable(row, column) || table.isEnabled());
        return this;
    }
}
