/*
 * Backing model of the palette's item list, replaced as a whole on each update.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette;

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

import org.jetbrains.annotations.NotNull;

/**
 * The items of the palette list.
 */
public class ItemListModel extends AbstractListModel<Item> {

    private List<Item> items = Collections.emptyList();

    public void update(@NotNull List<? extends Item> items) {
        int oldSize = getSize();
        // The copy keeps later changes to the caller's list out of the model.
        this.items = new ArrayList<>(items);
        // Removal of all old rows is reported before addition of all new ones, and an empty side
        // is skipped because its end index would be -1.
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        if (!this.items.isEmpty()) {
            fireIntervalAdded(this, 0, this.items.size() - 1);
        }
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public Item getElementAt(int index) {
        return items.get(index);
    }
}
