/*
 * Combo box that wraps each value in a ListItem and shows the values under group headings. Values
 * enter through setItems, addElement or addElements. updateList then reads them back from the
 * model with getAllItems, passes them through sortItems and groups them by the key groupProvider
 * returns. It then refills the model with an optional empty entry, followed by a SeparatorListItem
 * and the members for each group. The selection is read before each rebuild and set again
 * afterwards, which works because ListItem equality compares wrapped values, and the overridden
 * setSelectedItem keeps separators and invalid items from being chosen.
 */
package com.telsaria.ampjpb.ui.entity;

import com.telsaria.ampintellij.ui.toolwindow.palette.item.TitledSeparator;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EnumType;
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

public class SGroupCombo<T> extends ComboBox<SGroupCombo.ListItem<T>> {
    /**
     * Maps each value to its group key; Collectors.groupingBy throws on a null key, so this must
     * return a non-null string for every value.
     */
    private final Function<T, String> groupProvider;

    public SGroupCombo(Function<T, String> groupProvider) {
        this(groupProvider, true);
    }

    public SGroupCombo(Function<T, String> groupProvider, boolean nullSelectionAllowed) {
        this.groupProvider = groupProvider;
        this.nullSelectionAllowed = nullSelectionAllowed;
        // Installs the wrapping renderer with no inner renderer, so rows are drawn as text from
        // getCellText.
        setItemRenderer(null);
    }

    public void setItemRenderer(javax.swing.ListCellRenderer<ListItem<T>> renderer) {
        super.setRenderer(new ListCellRenderer(renderer));
    }

    public void setItems(@NotNull List<T> items) {
        // Read before clear() so the earlier choice can be restored if an equal value is still
        // present.
        ListItem<T> selectedItem = (ListItem<T>) getSelectedItem();
        clear();

        items.forEach(element -> addElement(element, false));
        // The model selects the first item added; that is no choice, so updateList must not keep it.
        setSelectedItem(null);
        updateList();

        if (selectedItem != null) {
            setSelectedItem(selectedItem);
        } else if (!items.isEmpty()) {
            // With the empty entry allowed, index 1 is the first entry after it; setSelectedIndex
            // goes through the overridden setSelectedItem, so if that entry is a separator or
            // invalid the selection stays as it is.
            if (items.size() > 1) {
                setSelectedIndex(1);
            } else {
                // With one value and the empty entry allowed, the model is [empty, separator,
                // value] and index 0 picks the empty entry; without it the model is [separator,
                // value] and getItemCount() - 1 = 1 picks the value.
                setSelectedIndex(nullSelectionAllowed ? 0 : getItemCount() - 1);
            }
        }
    }

    /**
     * Passing false lets callers append many values and rebuild only once afterwards.
     */
    protected void addElement(T element, boolean updateList) {
        ((MutableComboBoxModel<ListItem<T>>) getModel())
                .addElement(new ListItem<>(element));
        if (updateList) {
            updateList();
        }
    }

    public void addElements(Collection<T> elements) {
        elements.forEach(element -> addElement(element, false));
        updateList();
    }

    public void addElement(T element) {
        addElement(element, true);
    }

    /**
     * LinkedHashMap keeps groups in the order their first member appears, so sorted values a1, b1,
     * a2 give group a=[a1, a2] followed by group b=[b1].
     */
    protected void updateList() {
        ListItem<T> selectedItem = (ListItem<T>) getSelectedItem();
        Map<String, List<T>> groups = StreamEx.of(sortItems(getAllItems()))
                .collect(Collectors.groupingBy(groupProvider::fun, LinkedHashMap::new, Collectors.toList()));

        clear();

        // Empty entry with a null value, standing for no choice; when present it is always index
        // 0.
        if (nullSelectionAllowed) {
            addItem(new ListItem<>(null));
        }

        for (Map.Entry<String, List<T>> group : groups.entrySet()) {
            // Subclasses can return false to list a group's members without a heading.
            if (shouldGroup(group)) {
                addItem(new SeparatorListItem(group.getKey()));
            }
            for (T element : group.getValue()) {
                addItem(new ListItem<>(element));
            }
        }

        if (selectedItem != null) {
            setSelectedItem(selectedItem);
        }
    }

    protected void clear() {
        // The cast requires a DefaultComboBoxModel, since MutableComboBoxModel has no bulk
        // removal.
        DefaultComboBoxModel<ListItem<T>> model = (DefaultComboBoxModel<ListItem<T>>) getModel();
        model.removeAllElements();
    }

    protected boolean shouldGroup(Map.Entry<String, List<T>> group) {
        return true;
    }

    protected List<T> getAllItems() {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < getModel().getSize(); i++) {
            ListItem<T> item = getModel().getElementAt(i);
            // the empty entry is re-added by updateList itself
            if (!item.isSeparator() && !(nullSelectionAllowed && item.value == null)) {
                // Reads the raw field rather than getValue(), so values that have become invalid
                // are still carried into the rebuild.
                result.add(item.value);
            }
        }
        return result;
    }

    protected List<T> sortItems(List<T> items) {
        return items;
    }

    /**
     * Null when nothing is selected, when the empty entry is selected, or when the selected value
     * is no longer valid.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public T getSelectedObject() {
        ListItem<T> item = (ListItem<T>) super.getSelectedItem();

        return item != null ? item.getValue() : null;
    }

    /**
     * Separators and invalid items are refused and the current selection is kept; anything else,
     * including null, goes to JComboBox.
     */
    @Override
    public void setSelectedItem(Object anObject) {
        if (anObject instanceof ListItem) {
            ListItem listItem = (ListItem) anObject;

            if (!listItem.isValid() || listItem.isSeparator())
                return;
        }

        super.setSelectedItem(anObject);
    }

    public void selectItem(@Nullable T item) {
        // The loop still runs after clearing, so a null argument targets the first entry whose
        // getValue() is null, such as the leading empty entry.
        if (item == null) {
            setSelectedIndex(-1);
        }
        for (int i = 0; i < getItemCount(); i++) {
            // Compares getValue(), so an invalid value reads as null and cannot be found by a
            // non-null argument.
            if ((Objects.equals(getItemAt(i).getValue(), item))) {
                setSelectedIndex(i);
                break;
            }
        }
    }

    public void selectItemByQuery(Predicate<T> query) {
        for (int i = 0; i < getItemCount(); i++) {
            // Entries with a null value (empty entry, separators, invalid values) are skipped, so
            // the predicate never receives null; only the first match is selected.
            if (getItemAt(i).getValue() != null && query.test(getItemAt(i).getValue())) {
                setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Returns the model's own wrapper for the value, or null for a null argument or when no valid
     * entry holds an equal value.
     */
    public ListItem<T> getItem(T item) {
        if (item != null) {
            for (int i = 0; i < getItemCount(); i++) {
                ListItem<T> listItem = getItemAt(i);
                if (listItem.isValid() && (Objects.equals(listItem.getValue(), item))) {
                    return listItem;
                }
            }
        }
        return null;
    }


    /**
     * Runtime entity instance could be deleted outside combobox
     */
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
            return isValid() ? value : null;
        }

        /**
         * Entity and EnumType values report their own validity; any other value, and null, counts
         * as valid.
         */
        public boolean isValid() {
            if (value instanceof Entity) {
                return ((Entity) value).isValid();
            } else if (value instanceof EnumType) {
                return ((EnumType) value).isValid();
            }
            return true;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ListItem<?> listItem = (ListItem<?>) o;
            // Two distinct wrappers are equal only while both are valid, so an invalid old
            // selection matches nothing after a rebuild; equal wrappers share a value and
            // therefore a hash.
            return isValid() && listItem.isValid() && Objects.equals(value, listItem.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(value);
        }
    }

    protected static class SeparatorListItem extends ListItem {
        @Nullable
        private final String groupName;

        public SeparatorListItem(@Nullable String groupName) {
            super(null);
            this.groupName = groupName;
        }

        @Override
        public @NotNull String getPresentableText() {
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

        public ListCellRenderer(javax.swing.ListCellRenderer<ListItem<T>> innerRenderer) {
            this.itemRenderer = innerRenderer;
        }

        /**
         * Separators become a TitledSeparator titled with the group key; other rows go to the
         * inner renderer if given, else to the coloured renderer with a white unselected
         * background.
         */
        @Override
        public Component getListCellRendererComponent(JList<? extends ListItem<T>> list, ListItem<T> value, int index, boolean selected, boolean hasFocus) {
            Component result;
            if (value != null && value.isSeparator()) {
                result = new TitledSeparator(value.getPresentableText());
            } else {
                if (itemRenderer != null) {
                    result = itemRenderer.getListCellRendererComponent(list, value, index, selected, hasFocus);
                } else {
                    result = super.getListCellRendererComponent(list, value, index, selected, hasFocus);
                    if (!selected) {
                        result.setBackground(JBColor.WHITE);
                    }
                }
            }
            return result;
        }

        /**
         * Empty entries and invalid values get no text, so they render blank.
         */
        @Override
        protected void customizeCellRenderer(@NotNull JList<? extends ListItem<T>> list, ListItem<T> value, int index, boolean selected, boolean hasFocus) {
            if (value != null && value.getValue() != null) {
                append(getCellText(value.getValue(), index));
            }
        }
    }

    /**
     * Swing passes index -1 when rendering the value shown in the closed combo box, so subclasses
     * can show a longer form there.
     */
    protected String getCellText(T value, int index) {
        return value.toString();
    }

    /**
     * When true, each rebuild puts an empty entry at index 0, and getAllItems leaves it out so it
     * is not duplicated.
     */
    private boolean nullSelectionAllowed;
}
