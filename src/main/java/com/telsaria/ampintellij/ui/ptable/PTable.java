/*
 * Shows a PTableModel as a single-selection table in which every cell holds its row's item.
 * Renderers come from a replaceable provider, which by default shares one name renderer and one
 * value renderer. Editors come from an optional provider, with the table's own editor as the
 * fallback. View rows are converted to model rows before every item lookup, expand and collapse. A
 * mouse press on a group row's tree-node icon toggles the group and then keeps it selected.
 */
package com.telsaria.ampintellij.ui.ptable;

import com.intellij.ui.table.JBTable;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property table: a name column and a value column over the items of a {@link PTableModel}.
 * The renderers and editors of a row come from the providers; a click on the tree-node icon of a
 * group expands or collapses it.
 */
public class PTable extends JBTable {

    private final PTableModel myModel;
    @NotNull
    private PTableCellRendererProvider myRendererProvider = new DefaultRendererProvider();
    @Nullable
    private PTableCellEditorProvider myEditorProvider;

    public PTable(@NotNull PTableModel model) {
        super(model);
        myModel = model;
        // getSelectedItem and restoreSelection deal with a single selected row.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                toggleGroupAt(e);
            }
        });
    }

    @Override
    public PTableModel getModel() {
        // The null check matters because this method can run during the superclass constructor,
        // before myModel has been assigned.
        return myModel != null ? myModel : (PTableModel) super.getModel();
    }

    @NotNull
    public PTableCellRendererProvider getRendererProvider() {
        return myRendererProvider;
    }

    public void setRendererProvider(@NotNull PTableCellRendererProvider rendererProvider) {
        // Repaints so the new renderers take effect at once.
        myRendererProvider = rendererProvider;
        repaint();
    }

    @Nullable
    public PTableCellEditorProvider getEditorProvider() {
        return myEditorProvider;
    }

    public void setEditorProvider(@Nullable PTableCellEditorProvider editorProvider) {
        myEditorProvider = editorProvider;
    }

    /**
     * The item of a view row.
     */
    @NotNull
    public PTableItem<?> getItemAt(int row) {
        // The view row is converted first, so a sorted or filtered view still finds the right
        // item.
        return getModel().getItemAt(convertRowIndexToModel(row));
    }

    @Nullable
    public PTableItem<?> getSelectedItem() {
        int row = getSelectedRow();
        // Null when nothing is selected (row -1) or the index lies outside the current rows.
        return row < 0 || row >= getRowCount() ? null : getItemAt(row);
    }

    /**
     * Selects the row of the item if it is still shown, else the row at the old index, or the last
     * row when there are fewer rows now.
     */
    public void restoreSelection(int selectedRow, @Nullable PTableItem<?> item) {
        int rowCount = getRowCount();
        if (rowCount == 0) {
            return;
        }
        if (item != null) {
            for (int row = 0; row < rowCount; row++) {
                // Compared by identity, so an equal but different item does not count.
                if (getItemAt(row) == item) {
                    changeSelection(row, 0, false, false);
                    return;
                }
            }
        }
        // A negative old row means there was no selection, so none is restored.
        if (selectedRow >= 0) {
            // For example, old row 7 with only 5 rows left selects row 4.
            changeSelection(Math.min(selectedRow, rowCount - 1), 0, false, false);
        }
    }

    public void expand(int row) {
        getModel().expand(convertRowIndexToModel(row));
    }

    public void collapse(int row) {
        getModel().collapse(convertRowIndexToModel(row));
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        PTableItem<?> item = getItemAt(row);
        // Column 0 is the name column; every other column uses the value renderer.
        return column == 0 ? myRendererProvider.getNameCellRenderer(item) : myRendererProvider.getValueCellRenderer(item);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        // When there is no provider, or the provider returns null for the item, JTable's default
        // editor for the column is used.
        PTableCellEditor editor = myEditorProvider == null ? null : myEditorProvider.getCellEditor(getItemAt(row), column);
        return editor != null ? editor : super.getCellEditor(row, column);
    }

    private void toggleGroupAt(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        int column = columnAtPoint(e.getPoint());
        // Only a press on a row in the name column can toggle a group.
        if (row < 0 || column != 0) {
            return;
        }
        PTableItem<?> item = getItemAt(row);
        if (!item.hasChildren()) {
            return;
        }
        // The press point is made relative to the name cell before the renderer's hit test.
        Rectangle cell = getCellRect(row, column, false);
        PNameRenderer renderer = myRendererProvider.getNameCellRenderer(item);
        if (renderer.hitTestTreeNodeIcon(item, e.getX() - cell.x, e.getY() - cell.y)) {
            if (item.isExpanded()) {
                collapse(row);
            } else {
                expand(row);
            }
            // The rows below the group change after a toggle, so the group is reselected by
            // identity, with its row index as the fallback.
            restoreSelection(row, item);
        }
    }

    /**
     * Shares one renderer of each kind across all rows.
     */
    private static class DefaultRendererProvider implements PTableCellRendererProvider {
        private final GroupRenderer myNameRenderer = new GroupRenderer();
        private final DefaultRenderer myValueRenderer = new DefaultRenderer();

        @NotNull
        @Override
        public PNameRenderer getNameCellRenderer(@NotNull PTableItem item) {
            return myNameRenderer;
        }

        @NotNull
        @Override
        public TableCellRenderer getValueCellRenderer(@NotNull PTableItem item) {
            return myValueRenderer;
        }
    }
}
