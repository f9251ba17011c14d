/*
 * Holds child items in a list of its own, which PTableModel shows as rows below the group while it
 * is expanded.
 */
package com.telsaria.ampintellij.ui.ptable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An item that holds child rows; it has no value of its own.
 */
public abstract class PTableGroupItem extends PTableItem<Object> {

    private final List<PTableItem<?>> myChildren = new ArrayList<>();

    public void addChild(@NotNull PTableItem<?> item) {
        // The parent link is set before the child is stored; isInCollapsedParent walks these links
        // upward.
        item.setParent(this);
        myChildren.add(item);
    }

    @NotNull
    @Override
    public List<PTableItem<?>> getChildren() {
        return myChildren;
    }

    /**
     * Replaces the children with the given ones.
     */
    public void setChildren(List<PTableItem<?>> children) {
        // Copied first so that passing this group's own list from getChildren isn't cleared before
        // it is read.
        List<PTableItem<?>> copy = new ArrayList<>(children);
        myChildren.clear();
        myChildren.addAll(copy);
    }
}
