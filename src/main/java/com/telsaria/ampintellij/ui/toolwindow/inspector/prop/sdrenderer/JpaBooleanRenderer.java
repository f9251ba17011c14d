/*
 * Property cell that shows only a check box, placed at the start of the content panel and filled
 * from the item's value or its default.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer;

import com.telsaria.ampintellij.ui.ptable.PTable;
import com.telsaria.ampintellij.ui.ptable.PTableItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.intellij.ui.components.JBCheckBox;

import java.awt.BorderLayout;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a boolean property of the JPA inspector as a check box; a row with no value shows the
 * item's default.
 */
public class JpaBooleanRenderer extends PropertyRenderer {

    private final JBCheckBox checkBox = new JBCheckBox();

    public JpaBooleanRenderer() {
        contentPanel.add(checkBox, BorderLayout.LINE_START);
    }

    public JBCheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    protected void customizeCellRenderer(@NotNull PTable table, @NotNull PTableItem<?> item, boolean selected, boolean hasFocus,
                                         int row, int column) {
        // Example: a row whose value is null and whose InspectorModelItem default is true shows
        // checked, while a null row of another item type stays unchecked.
        Object value = item.getValue();
        if (value == null && item instanceof InspectorModelItem<?, ?> modelItem) {
            value = modelItem.getDefaultValue();
        }
        // Only a Boolean true checks the box; any other value, the string "true" included, leaves
        // it unchecked.
        checkBox.setSelected(Boolean.TRUE.equals(value));
        checkBox.setEnabled(item.isEditable(1));
        // No text is appended here, unlike the base renderer, and the box takes the renderer's
        // current background so it matches the row.
        checkBox.setBackground(getBackground());
    }
}
