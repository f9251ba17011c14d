/*
 * Backing model of the category list. update replaces the categories and their match counts
 * together, and the count at an index belongs to the category at that same index. Lookups by name
 * and the flattened item list read the current categories.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette;

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item;
import com.telsaria.ampintellij.ui.toolwindow.palette.item.TitledSeparatorItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

import org.jetbrains.annotations.NotNull;

/**
 * The categories of the palette, each with the number of items a search matched in it (no counts
 * when nothing is searched).
 */
public class CategoryListModel extends AbstractListModel<Category> {

    private List<Category> categories = Collections.emptyList();
    private List<Integer> matchCounts = Collections.emptyList();

    public void update(@NotNull List<Category> categories, @NotNull List<Integer> matchCounts) {
        int oldSize = getSize();
        // The copies keep later changes to the caller's lists out of the model.
        this.categories = new ArrayList<>(categories);
        this.matchCounts = new ArrayList<>(matchCounts);
        // The whole old range is reported removed, then the whole new range added; each is skipped
        // when empty, since its end index would be -1.
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        if (!this.categories.isEmpty()) {
            fireIntervalAdded(this, 0, this.categories.size() - 1);
        }
    }

    /**
     * The number of items a search matched in the category at the index, or null without a search.
     */
    public Integer getMatchCount(int index) {
        // Counts shorter than the categories give null for the rest: with counts [2] and three
        // categories, index 0 gives 2 and indices 1 and 2 give null.
        return index < matchCounts.size() ? matchCounts.get(index) : null;
    }

    /**
     * The index of the category with the name, or -1.
     */
    public int getIndexForName(@NotNull String name) {
        for (int i = 0; i < categories.size(); i++) {
            // When names repeat, the first category with the name wins.
            if (name.equals(categories.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The items of all categories, separators left out.
     */
    @NotNull
    public List<Item> getItemsWithoutSeparators() {
        List<Item> result = new ArrayList<>();
        for (Category category : categories) {
            for (Item item : category.getItems()) {
                // Separators are skipped, and the other items are kept in category order and then
                // item order.
                if (!(item instanceof TitledSeparatorItem)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    @Override
    public int getSize() {
        return categories.size();
    }

    @Override
    public Category getElementAt(int index) {
        return categories.get(index);
    }
}
