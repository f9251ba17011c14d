/*
 * Draws the value cell of an inspector property row as text. Options items may render themselves
 * or supply display text, and when the shown text is empty the default value is drawn in italics
 * instead.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items.renderer;

import com.telsaria.ampintellij.ui.ptable.PTable;
import com.telsaria.ampintellij.ui.ptable.PTableItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer.PropertyRenderer;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.SimpleTextAttributes;

import org.jetbrains.annotations.NotNull;

/**
 * Renders option values; when the value is empty, the default value is shown in italics.
 */
public class OptionsRenderer extends PropertyRenderer {

    @Override
    protected void customizeCellRenderer(@NotNull PTable table, @NotNull PTableItem item, boolean selected,
                                         boolean hasFocus, int row, int column) {
        // Rows that are not inspector model items get no text appended, so the cell stays blank.
        if (!(item instanceof InspectorModelItem)) {
            return;
        }

        InspectorModelItem<?, ?> propertyItem = (InspectorModelItem<?, ?>) item;

        Object propValue = propertyItem.getValue();
        // A null value becomes the empty string, which lets the default-value branch below take
        // over.
        String textValue = propValue == null ? "" : propValue.toString();

        // Invalid options items skip both self-rendering and presentation text and fall through
        // with their raw toString text.
        if (item instanceof OptionsTableItem && item.isValid()) {
            OptionsTableItem optionsTableItem = (OptionsTableItem) item;
            // A self-rendering item appends its own text and returns, so the default-value
            // fallback below never runs for it.
            if (optionsTableItem.isCustomizeProcessTableRender()) {
                optionsTableItem.customizeCellRenderer(this, textValue);
                return;
            }

            String presentationText = optionsTableItem.calculatePresentationText(propValue);

            if (presentationText != null) {
                textValue = presentationText;
            }
        }

        SimpleTextAttributes attributes;

        Object defaultValue = propertyItem.getDefaultValue();
        // Example: value null and default 5 give empty text, so 5 (or its presentation text) is
        // shown in italics; if an options item yields null presentation text for the default, the
        // text stays empty.
        if (StringUtil.isEmpty(textValue) && defaultValue != null) {
            if (item instanceof OptionsTableItem) {
                String presentationText = ((OptionsTableItem) item).calculatePresentationText(defaultValue);

                if (presentationText != null) {
                    textValue = presentationText;
                }
            } else {
                textValue = defaultValue.toString();
            }

            if (selected && hasFocus) {
                // On the focused selected row the italic text keeps the renderer's current
                // foreground rather than the gray used elsewhere.
                attributes = new SimpleTextAttributes(SimpleTextAttributes.STYLE_ITALIC, getForeground());
            } else {
                attributes = SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES;
            }
        } else {
            attributes = SimpleTextAttributes.REGULAR_ATTRIBUTES;
        }

        append(textValue, attributes);
    }
}
