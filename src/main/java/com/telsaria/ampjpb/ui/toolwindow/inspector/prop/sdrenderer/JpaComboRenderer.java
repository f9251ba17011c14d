/*
 * Renders an inspector property cell as text. The raw value's toString is used, or an options
 * item's presentation text, or the options item draws the cell itself. When that text is empty and
 * the item has a default value, the default is shown in italics instead, so an unset value is told
 * apart from a set one.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer;

import com.telsaria.ampintellij.ui.ptable.PTable;
import com.telsaria.ampintellij.ui.ptable.PTableItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer.PropertyRenderer;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.SimpleTextAttributes;

import org.jetbrains.annotations.NotNull;

public class JpaComboRenderer extends PropertyRenderer {

    @Override
    protected void customizeCellRenderer(@NotNull PTable table, @NotNull PTableItem pItem, boolean selected, boolean hasFocus, int row, int column) {
        // Any other item type gets no text appended, so its cell stays blank.
        if (!(pItem instanceof InspectorModelItem)) {
            return;
        }
        InspectorModelItem<?, ?> propertyItem = (InspectorModelItem<?, ?>) pItem;

        Object propValue = propertyItem.getValue();
        // A null value becomes the empty string so that the default-value fallback below can apply
        // to it.
        String textValue = propValue == null ? "" : propValue.toString();

        if (pItem instanceof OptionsTableItem && pItem.isValid()) {
            OptionsTableItem tableItem = (OptionsTableItem) pItem;

            // An item that draws its own cell gets this renderer and the raw text, and the
            // default-value and italic handling below is skipped.
            if (tableItem.isCustomizeProcessTableRender()) {
                tableItem.customizeCellRenderer(this, textValue);
                return;
            }

            String presentationText = tableItem.calculatePresentationText(propValue);
            // A null presentation keeps the toString text.
            if (presentationText != null) {
                textValue = presentationText;
            }
        }

        SimpleTextAttributes attributes;

        Object defaultValue = propertyItem.getDefaultValue();
        // Example: value null and default 10 gives empty text, so "10" is shown in gray italic. If
        // an options item gives no presentation for the default, the text stays empty but the
        // italic style is still chosen.
        if (StringUtil.isEmpty(textValue) && defaultValue != null) {
            //in case value==null show default value
            if (pItem instanceof OptionsTableItem) {
                OptionsTableItem tableItem = (OptionsTableItem) pItem;
                String presentationText = tableItem.calculatePresentationText(defaultValue);
                if (presentationText != null) {
                    textValue = presentationText;
                }
            } else {
                textValue = defaultValue.toString();
            }

            // A selected, focused row keeps the current foreground color instead of gray.
            attributes = selected && hasFocus ? new SimpleTextAttributes(SimpleTextAttributes.STYLE_ITALIC, getForeground()) :
                    SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES;
        } else {
            attributes = SimpleTextAttributes.REGULAR_ATTRIBUTES;
        }

        append(textValue, attributes);
    }

}
