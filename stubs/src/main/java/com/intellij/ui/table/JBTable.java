// Stand-in for the IntelliJ Platform's JBTable: a JTable with an empty text and a visible row count.
package com.intellij.ui.table;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import java.awt.Dimension;
import java.awt.Graphics;

public class JBTable extends JTable implements ComponentWithEmptyText {
    private final StatusText myEmptyText = new StatusText(this) {
        @Override
        protected boolean isStatusVisible() { return getRowCount() == 0; }
    };
    private int myVisibleRowCount = 7;

    public JBTable() { this(new DefaultTableModel()); }

    public JBTable(TableModel model) { this(model, null); }

    public JBTable(TableModel model, TableColumnModel columnModel) {
        super(model, columnModel);
        setFillsViewportHeight(true);
    }

    /** The row sorter the table makes for a model when it sorts its rows itself. */
    protected @NotNull TableRowSorter<TableModel> createRowSorter(@NotNull TableModel model) {
        return new TableRowSorter<>(model);
    }

    @Override
    public void setAutoCreateRowSorter(boolean autoCreateRowSorter) {
        super.setAutoCreateRowSorter(autoCreateRowSorter);
        if (autoCreateRowSorter) setRowSorter(createRowSorter(getModel()));
    }

    @Override
    public void setModel(@NotNull TableModel model) {
        super.setModel(model);
        if (getAutoCreateRowSorter()) setRowSorter(createRowSorter(model));
    }

    public static TableCellEditor createBooleanEditor() {
        JCheckBox box = new JCheckBox();
        box.setHorizontalAlignment(SwingConstants.CENTER);
        return new DefaultCellEditor(box);
    }

    @Override public @NotNull StatusText getEmptyText() { return myEmptyText; }

    public void setVisibleRowCount(int count) { myVisibleRowCount = count; revalidate(); }

    public int getVisibleRowCount() { return myVisibleRowCount; }

    public void setShowColumns(boolean show) { if (!show) setTableHeader(null); }

    /**
     * Does nothing here; the platform paints alternating row backgrounds when striped is true.
     */
    public void setStriped(boolean striped) { }

    /**
     * Does nothing here; the platform shows the full text of truncated cells on hover when this is
     * enabled.
     */
    public void setExpandableItemsEnabled(boolean enabled) { }

    public boolean isEmpty() { return getRowCount() == 0; }

    public int getSelectionMode() { return getSelectionModel().getSelectionMode(); }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        Dimension size = super.getPreferredScrollableViewportSize();
        return new Dimension(size.width, getRowHeight() * myVisibleRowCount);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        myEmptyText.paint(this, g);
    }
}
