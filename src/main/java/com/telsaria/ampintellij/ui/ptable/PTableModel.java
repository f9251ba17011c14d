/*
 * Flattens a tree of items into table rows. myItems holds the top-level items and myRows the
 * visible ones in pre-order. myRows is rebuilt from scratch after every setItems, expand and
 * collapse, each followed by a full data-changed event. Row indices here are model indices; PTable
 * converts view rows before calling in.
 */
package com.telsaria.ampintellij.ui.ptable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;

/**
 * Two columns, name and value, over a tree of items: the rows are the top-level items, each
 * followed by the rows of its children while it is expanded. Every cell of a row holds the row's
 * item.
 */
public class PTableModel extends AbstractTableModel {

    private List<PTableItem<?>> myItems = new ArrayList<>();
    private final List<PTableItem<?>> myRows = new ArrayList<>();

    /**
     * Replaces the items; a group made to be expanded starts expanded.
     */
    public void setItems(@NotNull List<? extends PTableItem<?>> items) {
        // The caller's list is copied, so later changes to that list leave the rows alone.
        myItems = new ArrayList<>(items);
        for (PTableItem<?> item : myItems) {
            // Every group in the tree is checked, not only the top-level ones. A group whose
            // getNeedToExpand is true is marked expanded before the rows are built.
            item.flatten()
                    .filter(it -> it instanceof PTableGroupImpl && ((PTableGroupImpl) it).getNeedToExpand())
                    .forEach(it -> it.setExpanded(true));
        }
        updateRows();
        fireTableDataChanged();
    }

    /**
     * The top-level items.
     */
    @NotNull
    public List<PTableItem<?>> getItems() {
        return myItems;
    }

    @NotNull
    public PTableItem<?> getItemAt(int row) {
        return myRows.get(row);
    }

    public int getRowOf(@NotNull PTableItem<?> item) {
        // -1 when the item is not a visible row, for example when it sits inside a collapsed
        // group.
        return myRows.indexOf(item);
    }

    public void expand(int row) {
        PTableItem<?> item = myRows.get(row);
        // Expanding a childless item, or one already expanded, changes nothing and fires no event.
        if (item.hasChildren() && !item.isExpanded()) {
            item.setExpanded(true);
            updateRows();
            fireTableDataChanged();
        }
    }

    public void collapse(int row) {
        PTableItem<?> item = myRows.get(row);
        // No check for children here: any expanded item is collapsed.
        if (item.isExpanded()) {
            item.setExpanded(false);
            updateRows();
            fireTableDataChanged();
        }
    }

    private void updateRows() {
        myRows.clear();
        for (PTableItem<?> item : myItems) {
            addRows(item);
        }
    }

    /**
     * Children are added only while their parent is expanded, and the check repeats at each level,
     * so a collapsed group hides its whole subtree. For example, A expanded with children B
     * (collapsed, with child C) and D gives the rows A, B, D.
     */
    private void addRows(PTableItem<?> item) {
        myRows.add(item);
        if (item.isExpanded()) {
            for (PTableItem<?> child : item.getChildren()) {
                addRows(child);
            }
        }
    }

    @Override
    public int getRowCount() {
        return myRows.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Every column returns the whole item; the renderers pick the name or the value from it.
        return myRows.get(rowIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return myRows.get(rowIndex).isEditable(columnIndex);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // The editor's value reaches setValue without a type check, so it must match the item's
        // value type.
        PTableItem<Object> item = (PTableItem<Object>) myRows.get(rowIndex);
        item.setValue(value);
        // Only the edited cell is reported, because the rows themselves don't change.
        fireTableCellUpdated(rowIndex, columnIndex);
    }
}
