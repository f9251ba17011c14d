/*
 * Keeps a combo box's rows grouped, and every change to the values rebuilds the whole model. The
 * rebuild sorts through a hook, groups by the provider's key in first-seen order, and puts a
 * separator row before each group, plus an optional leading null row. Values are wrapped in
 * ListItem, which compares by value, so a selection survives a rebuild that creates new wrappers.
 * Separator rows can't be selected because setSelectedItem ignores them, and the nested renderer
 * draws them as titled separators. Subclasses can change order, grouping and cell text through
 * sortItems, shouldGroup and getCellText.
 */
package com.telsaria.ampintellij.docker.util.ui;

import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.JBColor;
import com.intellij.util.Function;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.MutableComboBoxModel;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Combo box that shows its items in groups, each group headed by a separator.
 */
public class GroupedComboBox<T> extends ComboBox<GroupedComboBox.ListItem<T>> {
    /**
     * Maps each value to its group name; it must not return null, because Collectors.groupingBy
     * rejects null keys.
     */
    private final Function<T, String> groupProvider;
    /**
     * When true, updateList puts a ListItem wrapping null at row 0 so the user can pick nothing.
     */
    private final boolean nullSelectionAllowed;

    public GroupedComboBox(Function<T, String> groupProvider) {
        this(groupProvider, true);
    }

    public GroupedComboBox(Function<T, String> groupProvider, boolean nullSelectionAllowed) {
        this(groupProvider, nullSelectionAllowed, false);
    }

    public GroupedComboBox(Function<T, String> groupProvider, boolean nullSelectionAllowed, boolean editable) {
        super();
        this.groupProvider = groupProvider;
        this.nullSelectionAllowed = nullSelectionAllowed;

        // Passing null installs the wrapper renderer with no inner renderer, so plain rows use the
        // colored default path.
        setItemRenderer(null);
        super.setEditable(editable);
    }

    public void setItemRenderer(@Nullable javax.swing.ListCellRenderer<ListItem<T>> itemRenderer) {
        super.setRenderer(new ListCellRenderer(itemRenderer));
    }

    public void setItems(@NotNull List<T> items) {
        // Saved before clear so the choice can be restored; the restore works because ListItem
        // equality compares values, not wrapper identity.
        ListItem<T> selectedItem = (ListItem<T>) getSelectedItem();
        clear();
        items.forEach(e -> addElement(e, false));
        updateList();
        //restore selected item
        if (selectedItem != null) {
            setSelectedItem(selectedItem);
        } else if (!items.isEmpty()) {
            // With null allowed and one value a in group g, the rows are [null, g, a], so index 0
            // keeps the null row; with null not allowed the rows are [g, a], and index 1 picks a.
            // When null is allowed and grouping is on, index 1 is a separator, which
            // setSelectedItem ignores.
            if (items.size() > 1 || (!nullSelectionAllowed && getItemCount() > 1)) {
                setSelectedIndex(1);
            } else {
                setSelectedIndex(0);
            }
        }
    }

    /**
     * Appends the value as a plain row; when refreshPopupMenu is false the caller must run
     * updateList later, or the row stays ungrouped with no separator.
     */
    protected void addElement(T descriptor, boolean refreshPopupMenu) {
        ((MutableComboBoxModel<ListItem<T>>) getModel()).addElement(new ListItem<>(descriptor));

        if (refreshPopupMenu) {
            updateList();
        }
    }

    /**
     * Adds every value before a single regroup instead of rebuilding once per element.
     */
    public void addElements(Collection<T> elements) {
        for (T element : elements) {
            addElement(element, false);
        }
        updateList();
    }

    public void addElement(T descriptor) {
        addElement(descriptor, true);
    }

    protected void updateList() {
        // Example: values a(g1), b(g2), c(g1) with null allowed become rows [null, g1, a, c, g2,
        // b]; the LinkedHashMap keeps groups in the order they first appear after sortItems.
        Map<String, List<T>> groups = StreamEx.of(sortItems(getAllItems()))
                .collect(Collectors.groupingBy(groupProvider::fun, LinkedHashMap::new, Collectors.toList()));

        // The rebuild starts from an empty model, which is why the values were read out first.
        clear();

        if (nullSelectionAllowed) {
            addItem(new ListItem<T>(null));
        }

        for (Map.Entry<String, List<T>> group : groups.entrySet()) {
            if (shouldGroup(group)) {
                addItem(new SeparatorListItem(group.getKey()));
            }

            for (T descriptor : group.getValue()) {
                addItem(new ListItem<>(descriptor));
            }
        }
    }

    protected void clear() {
        // Assumes the model is a DefaultComboBoxModel, just as addElement assumes a
        // MutableComboBoxModel; any other model set on this box throws ClassCastException here.
        DefaultComboBoxModel<ListItem<T>> model = (DefaultComboBoxModel<ListItem<T>>) getModel();
        model.removeAllElements();
    }


    protected List<T> getAllItems() {
        List<T> result = new ArrayList<>();

        for (int i = 0; i < getModel().getSize(); i++) {
            ListItem<T> item = getModel().getElementAt(i);
            // Separators and the leading null entry are skipped; updateList re-adds the null entry.
            if (!item.isSeparator() && !(nullSelectionAllowed && i == 0 && item.getValue() == null)) {
                result.add(item.getValue());
            }
        }

        return result;
    }

    /**
     * Hook that returns the list unchanged; overrides decide the order in which updateList groups
     * values.
     */
    protected List<T> sortItems(List<T> items) {
        return items;
    }

    @Nullable
    public T getSelectedObject() {
        // Returns null both when nothing is selected and when the leading null row is selected.
        ListItem<T> item = (ListItem<T>) super.getSelectedItem();
        return item != null ? item.getValue() : null;
    }

    @Override
    public void setSelectedItem(Object anObject) {
        // Stops every route to a separator, including setSelectedIndex, which passes through this
        // method.
        if (anObject instanceof ListItem<?> && ((ListItem<?>) anObject).isSeparator()) {
            return;
        }
        super.setSelectedItem(anObject);
    }

    public void selectItem(@Nullable T item) {
        // For null the selection is cleared, but the loop still matches the first row whose value
        // is null: the null row if it exists, otherwise a separator, whose selection is ignored.
        if (item == null) setSelectedIndex(-1);
        for (int i = 0; i < getItemCount(); i++) {
            if (Objects.equals(getItemAt(i).getValue(), item)) {
                setSelectedIndex(i);
                break;
            }
        }
    }

    public void selectItemByQuery(Predicate<T> query) {
        // The predicate also receives null for the null row and for separators, so it must accept
        // null.
        for (int i = 0; i < getItemCount(); i++) {
            if (query.test(getItemAt(i).getValue())) {
                setSelectedIndex(i);
                break;
            }
        }
    }

    public ListItem<T> getItem(T item) {
        // Returns the model's own wrapper for the value, or null for a null or absent value.
        if (item != null) {
            for (int i = 0; i < getItemCount(); i++) {
                ListItem<T> listItem = getItemAt(i);
                if (Objects.equals(listItem.getValue(), item)) {
                    return listItem;
                }
            }
        }
        return null;
    }

    /**
     * Hook: returning false leaves out that group's separator but keeps its values in place.
     */
    protected boolean shouldGroup(Map.Entry<String, List<T>> group) {
        return true;
    }

    public static class ListItem<T> {

        @Nullable
        private final T value;

        public ListItem(@Nullable T value) {
            this.value = value;
        }

        @NotNull
        public String getPresentableText() {
            return value != null ? value.toString() : "";
        }

        public boolean isSeparator() {
            return false;
        }

        @Nullable
        public T getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            // The classes must match, so a separator never equals a plain row even though both may
            // hold null.
            if (o == null || getClass() != o.getClass())
                return false;
            ListItem<?> listItem = (ListItem<?>) o;
            return Objects.equals(value, listItem.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(value);
        }
    }

    /**
     * Its value is always null; the group name sits in its own field and is the text that
     * renderers show.
     */
    public static class SeparatorListItem extends ListItem {
        @Nullable
        private final String groupName;

        public SeparatorListItem(@Nullable String groupName) {
            super(null);
            this.groupName = groupName;
        }

        @NotNull
        @Override
        public String getPresentableText() {
            return groupName;
        }

        @Override
        public boolean isSeparator() {
            return true;
        }

        @Override
        public String toString() {
            return groupName;
        }
    }

    public class ListCellRenderer extends ColoredListCellRenderer<ListItem<T>> {
        private final javax.swing.ListCellRenderer<ListItem<T>> itemRenderer;

        public ListCellRenderer() {
            this(null);
        }

        public ListCellRenderer(@Nullable javax.swing.ListCellRenderer<ListItem<T>> innerRenderer) {
            this.itemRenderer = innerRenderer;
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends ListItem<T>> list, ListItem<T> value, int index, boolean selected, boolean hasFocus) {
            Component c;
            // Separators get a new TitledSeparator component and skip both the inner renderer and
            // customizeCellRenderer.
            if (value != null && value.isSeparator()) {
                c = new com.telsaria.ampintellij.ui.toolwindow.palette.item.TitledSeparator(value.getPresentableText());
            } else if (itemRenderer != null) {
                c = itemRenderer.getListCellRendererComponent(list, value, index, selected, hasFocus);
            } else {
                c = super.getListCellRendererComponent(list, value, index, selected, hasFocus);
                // Unselected default cells get a white background; selected cells keep what the
                // parent renderer set.
                if (!selected) {
                    c.setBackground(JBColor.WHITE);
                }
            }
            return c;
        }

        @Override
        protected void customizeCellRenderer(@NotNull JList<? extends ListItem<T>> list, ListItem<T> value, int index, boolean selected, boolean hasFocus) {
            // The null row appends nothing and so shows as an empty cell.
            if (value != null && value.getValue() != null) {
                append(getCellText(value.getValue(), index));
            }
        }
    }

    /**
     * Hook for row text; index is the row position, which counts the null row and separators.
     */
    protected String getCellText(T value, int index) {
        return value.toString();
    }
}
