/*
 * Base of the inspector's value renderers. The renderer itself sits in the center of a
 * BorderLayout panel, and that panel, not the renderer, is what the table paints, so components a
 * subclass adds around the center show up in the cell.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer;

import com.telsaria.ampintellij.ui.ptable.PTable;
import com.telsaria.ampintellij.ui.ptable.PTableCellRenderer;
import com.telsaria.ampintellij.ui.ptable.PTableItem;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a value cell: the text of this renderer in the middle of {@link #contentPanel}, where a
 * subclass may add more components around it (a check box, an action button).
 */
public class PropertyRenderer extends PTableCellRenderer {

    protected final JPanel contentPanel = new JPanel(new BorderLayout());

    public PropertyRenderer() {
        contentPanel.add(this, BorderLayout.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
        // The base call prepares this renderer for the row; its resulting colors are then copied
        // to the panel so the area around the text, and any subclass components, match the row's
        // selection.
        super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
        contentPanel.setBackground(getBackground());
        contentPanel.setForeground(getForeground());
        return contentPanel;
    }

    /**
     * Shows the item's resolved value.
     */
    @Override
    protected void customizeCellRenderer(@NotNull PTable table, @NotNull PTableItem<?> item, boolean selected, boolean hasFocus, int row, int column) {
        String value = item.getResolvedValue();
        // A null resolved value leaves the cell empty.
        if (value != null) {
            append(value);
        }
    }

    /**
     * Lays out and repaints the whole panel, not just the text part.
     */
    public void revalidateAndRepaint() {
        contentPanel.revalidate();
        contentPanel.repaint();
    }
}
