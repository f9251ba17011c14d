/*
 * Drop-down editor that maps property values to display strings. setProperty fills the combo from
 * an OptionsTableItem's value-to-text map, leaving it empty for other rows, and selects the
 * current value's text. While it does so, selection events are suppressed. Each user selection is
 * validated against the row's validators and, if it passes, is mapped back to the underlying
 * value; closing the popup then commits the last accepted value.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor;

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.ComboboxSpeedSearch;
import com.intellij.ui.PopupMenuListenerAdapter;
import com.intellij.util.containers.ContainerUtil;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.ListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.PopupMenuEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JpaComboEditor extends JpaBaseComponentEditor {

    protected final ComboBox<String> myComboBox;

    private Object myValue;
    /**
     * Ordered map from property value to display text; insertion order is the order of items in
     * the list, and a reverse lookup by text takes the first matching entry.
     */
    private Map<Object, String> options = new LinkedHashMap<>();
    private List<ValidationInfo> myInfo = new ArrayList<>();
    /**
     * Set during setProperty so that the removeAllItems, addItem and setSelectedItem calls, which
     * can fire action events, neither validate nor overwrite myValue.
     */
    private boolean activating = false;

    public JpaComboEditor() {
        myComboBox = new ComboBox<>();
        myComboBox.addActionListener(this::selectionChanged);
        myComboBox.setRenderer(new ComboBoxRenderer());
        // Returning -1 from the key selection manager disables type-to-select jumps, leaving
        // keyboard search to the speed search installed next.
        myComboBox.setKeySelectionManager((aKey, aModel) -> -1);
        ComboboxSpeedSearch.installOn(myComboBox);
        myComboBox.addPopupMenuListener(new PopupMenuListenerAdapter() {
            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Commits myValue rather than the visible text, so a selection that failed
                // validation leaves the previously accepted value in place.
                stopEditing(myValue);
            }
        });
    }

    private void selectionChanged(ActionEvent actionEvent) {
        if (activating) return;
        String selection = (String) myComboBox.getSelectedItem();
        // Validation runs on the display string, not on the mapped value.
        if (validate(selection)) {
            myValue = getValueBySelection(selection);
        }
    }

    private @Nullable Object getValueBySelection(String selection) {
        if (selection == null) return null;
        for (Map.Entry<Object, String> entry : options.entrySet()) {
            if (Objects.equals(entry.getValue(), selection))
                return entry.getKey();
        }
        // Text that matches no option is returned unchanged as the value.
        return selection;
    }

    @Override
    public @NotNull JComponent getComponent() {
        return myComboBox;
    }

    @Override
    public @Nullable Object getValue() {
        return myValue;
    }

    @Override
    public void setProperty(@NotNull InspectorModelItem<?, ?> propertyItem) {
        activating = true;
        super.setProperty(propertyItem);
        options.clear();
        myComboBox.removeAllItems();

        Object propValue = myPropertyItem.getValue();
        myValue = propValue;

        // Installs a fresh default renderer each time; it is replaced below if the row supplies
        // its own.
        myComboBox.setRenderer(new ComboBoxRenderer());
        if (propertyItem instanceof OptionsTableItem<?> optionsTableItem) {
            options.putAll(optionsTableItem.getOptionsToPresentation());
            if (optionsTableItem.getRenderer() != null) {
                //noinspection unchecked
                myComboBox.setRenderer((ListCellRenderer<? super String>) optionsTableItem.getRenderer());
            }
        }
        options.values().forEach(myComboBox::addItem);

        // Picks the display text for the current value and falls back to its toString; for
        // example, value 3 with no option entry selects "3". A null value selects nothing.
        String selected = propValue != null ? options.getOrDefault(propValue, propValue.toString()) : null;
        myComboBox.setSelectedItem(selected);
        activating = false;
    }

    protected boolean validate(@Nullable Object newValue) {
        List<ValidationInfo> info = myPropertyItem.validate(newValue).stream()
                .map(s -> new ValidationInfo(s, myComboBox))
                .collect(Collectors.toList());

        // If the messages are unchanged, no UI update is needed and the result is simply whether
        // the list is empty.
        if (myInfo.equals(info)) {
            return info.isEmpty();
        }

        // Messages that have disappeared since the last check; their validators are cleared later
        // on the UI thread.
        List<ValidationInfo> corrected = ContainerUtil.filter(myInfo, vi -> !info.contains(vi));
        ApplicationManager.getApplication().invokeLater(() -> {
            //reset old info
            corrected.stream()
                    .filter(vi -> vi.component != null)
                    .map(vi -> ComponentValidator.getInstance(vi.component))
                    .filter(Optional::isPresent)
                    .forEach(c -> c.get().updateInfo(null));
        });

        // This is assigned before the queued display runs, and the display lambda reads the field
        // itself, so it shows whatever list is current when it executes.
        myInfo = info;

        ApplicationManager.getApplication().invokeLater(() -> {
            //display validation info
            myInfo.forEach(vi -> {
                if (vi.component != null) {
                    ComponentValidator v = ComponentValidator.getInstance(vi.component)
                            .orElseGet(() -> new ComponentValidator(this).installOn(vi.component));
                    v.updateInfo(vi);
                }
            });
        });

        return myInfo.isEmpty();
    }

    private class ComboBoxRenderer extends ColoredListCellRenderer<String> {

        @Override
        protected void customizeCellRenderer(@NotNull JList<? extends String> list, String value, int index, boolean selected, boolean hasFocus) {
            // Null entries render empty.
            if (value == null) return;
            if (!(myPropertyItem instanceof OptionsTableItem)) {
                append(value);
                return;
            }
            OptionsTableItem item = (OptionsTableItem) myPropertyItem;
            // OptionsTableItem rows draw their own cells, given the display string.
            item.customizeCellRenderer(this, value);
        }
    }

}
