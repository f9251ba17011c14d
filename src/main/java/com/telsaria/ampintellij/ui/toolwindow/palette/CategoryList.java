/*
 * List of palette categories with a slightly wider preferred size. Its renderer writes each
 * category's name, adds the match count when the list's model is a CategoryListModel that has one,
 * and then lets every registered contributor adjust the same row.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette;

import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.JBUI;

import javax.swing.JList;
import javax.swing.ListModel;

import org.jetbrains.annotations.NotNull;

/**
 * The list of palette categories: each shows its name and, after a search, the number of matched
 * items. Contributors registered for {@link CategoryCellRendererContributor#EP} may adjust a row.
 */
public class CategoryList extends ListWithMargin<Category> {

    public CategoryList() {
        setCellRenderer(new TextCellRenderer());
    }

    @Override
    protected int getRightMarginWidth() {
        // Eight pixels scaled for the screen, added to the list's width by ListWithMargin.
        return JBUI.scale(8);
    }

    public static class TextCellRenderer extends ColoredListCellRenderer<Category> {
        @Override
        protected void customizeCellRenderer(@NotNull JList<? extends Category> list,
                                             Category category,
                                             int index,
                                             boolean selected,
                                             boolean hasFocus) {
            append(category.getName());
            ListModel<? extends Category> model = list.getModel();
            // Counts come only from a CategoryListModel; with any other model the row shows just
            // the name.
            if (model instanceof CategoryListModel) {
                Integer count = ((CategoryListModel) model).getMatchCount(index);
                // Example: three matches in a category named Beans render as Beans followed by a
                // greyed (3); with no search the count is null and nothing is added.
                if (count != null) {
                    append(" (" + count + ")", SimpleTextAttributes.GRAYED_ATTRIBUTES);
                }
            }
            // Contributors run after the name and count, in the extension point's order, and may
            // append more to the same row.
            for (CategoryCellRendererContributor contributor : CategoryCellRendererContributor.EP.getExtensionList()) {
                contributor.contribute(category, this);
            }
        }
    }
}
