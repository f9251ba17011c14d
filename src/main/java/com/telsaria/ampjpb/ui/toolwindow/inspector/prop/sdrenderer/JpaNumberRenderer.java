/*
 * Renders a non-null inspector value as its toString text. The text is italic when the value
 * equals the item's default value and regular otherwise.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer;

import com.telsaria.ampintellij.ui.ptable.PTable;
import com.telsaria.ampintellij.ui.ptable.PTableItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer.PropertyRenderer;
import com.intellij.ui.SimpleTextAttributes;

import org.jetbrains.annotations.NotNull;

public class JpaNumberRenderer extends PropertyRenderer {

    @Override
    protected void customizeCellRenderer(@NotNull PTable table, @NotNull PTableItem pItem, boolean selected,
                                         boolean hasFocus, int row, int column) {

        // A null value or a non-inspector item appends nothing, leaving the cell empty.
        if (pItem instanceof InspectorModelItem && pItem.getValue() != null) {
            Object value = pItem.getValue();
            Object defaultValue = ((InspectorModelItem<?, ?>) pItem).getDefaultValue();

            String textValue = value.toString();
            SimpleTextAttributes attributes;

            // Uses the value's own equals, so an Integer 5 does not match a Long 5 default and is
            // drawn in regular style.
            if (value.equals(defaultValue)) {
                attributes = selected && hasFocus ? new SimpleTextAttributes(SimpleTextAttributes.STYLE_ITALIC, getForeground()) :
                        SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES;
            } else {
                attributes = SimpleTextAttributes.REGULAR_ATTRIBUTES;
            }

            append(textValue, attributes);
        }
    }

}
