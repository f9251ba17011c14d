/*
 * Base class of the property table's rows. Subclasses supply the name and, by overriding the value
 * accessors, a value. The base keeps only the parent link and the expanded flag, which PTableModel
 * reads to decide which children become rows. By default an item has no value, no tooltip, no
 * children and no editable column.
 */
package com.telsaria.ampintellij.ui.ptable;

import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of a property table: a named value, possibly with child rows shown below it while it is
 * expanded.
 */
public abstract class PTableItem<V> {

    @Nullable
    private PTableItem<?> myParent;
    private boolean myExpanded;

    @NotNull
    public abstract String getName();

    @Nullable
    public String getTooltipText() {
        return null;
    }

    @Nullable
    public V getValue() {
        return null;
    }

    /**
     * Does nothing by default, so PTableModel.setValueAt on such an item changes nothing but still
     * fires a cell update.
     */
    public void setValue(@Nullable V value) {
    }

    /**
     * The value as shown in the table; null when there is no value.
     */
    @Nullable
    public String getResolvedValue() {
        V value = getValue();
        // Uses toString, so an Integer 5 shows as "5".
        return value == null ? null : value.toString();
    }

    /**
     * column is the table column as PTableModel passes it: 0 for the name and 1 for the value.
     */
    public boolean isEditable(int column) {
        return false;
    }

    /**
     * False once the item no longer reflects its source, so no value is read from it.
     */
    public boolean isValid() {
        return true;
    }

    @Nullable
    public PTableItem<?> getParent() {
        return myParent;
    }

    public void setParent(@Nullable PTableItem<?> parent) {
        myParent = parent;
    }

    @NotNull
    public List<PTableItem<?>> getChildren() {
        return Collections.emptyList();
    }

    public boolean hasChildren() {
        // Follows getChildren, so a subclass that overrides only getChildren still gets the right
        // answer.
        return !getChildren().isEmpty();
    }

    /**
     * The label a child row shows in the name column.
     */
    @NotNull
    public String getChildLabel(@NotNull PTableItem<?> item) {
        return item.getName();
    }

    public boolean isExpanded() {
        return myExpanded;
    }

    public void setExpanded(boolean expanded) {
        // Only stores the flag; PTableModel rebuilds its rows itself in expand and collapse.
        myExpanded = expanded;
    }

    /**
     * This item followed by all its descendants, depth first.
     */
    @NotNull
    public Stream<PTableItem<?>> flatten() {
        // Pre-order: a group A with children B (which has child C) and D yields A, B, C, D.
        return Stream.concat(Stream.of(this), getChildren().stream().flatMap(PTableItem::flatten));
    }
}
