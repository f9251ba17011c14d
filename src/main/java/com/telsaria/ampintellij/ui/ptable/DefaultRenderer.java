/*
 * Renders property-table cells. Column 0 shows the item name with its tooltip, and every other
 * column shows the resolved value, shortened by GroupRenderer.getAbbreviatedText. When the value
 * is empty, the item's input prompt is shown in italics instead.
 */
package com.telsaria.ampintellij.ui.ptable;

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.HasInputPromptTableItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer.PropertyRenderer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.SimpleTextAttributes;

import org.jetbrains.annotations.NotNull;

public class DefaultRenderer extends PropertyRenderer {

    @Override
    protected void customizeCellRenderer(@NotNull PTable table, @NotNull PTableItem value, boolean selected, boolean hasFocus, int row, int col) {
        if (col == 0) {
            appendName(value);
        } else {
            appendValue(table, value, selected, hasFocus);
        }
    }

    public void appendValue(@NotNull PTable table, @NotNull PTableItem propertyItem, boolean selected, boolean hasFocus) {
        // Group rows are treated as having no value, so they show only a prompt, which is normally
        // empty.
        String value = (propertyItem instanceof PTableGroupItem) ? "" : propertyItem.getResolvedValue();
        if (StringUtil.isEmpty(value)) {
            // A selected, focused row keeps the current foreground colour so the prompt stays
            // readable on the selection background; otherwise it is grey.
            SimpleTextAttributes attributes = selected && hasFocus
                ? new SimpleTextAttributes(SimpleTextAttributes.STYLE_ITALIC, getForeground())
                : SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES;
            // Items without an input prompt render an empty string.
            String promptValue = (propertyItem instanceof HasInputPromptTableItem)
                ? StringUtil.notNullize(((HasInputPromptTableItem) propertyItem).getInputPrompt())
                : "";

            append(GroupRenderer.getAbbreviatedText(table, 1, promptValue, propertyItem), attributes);

        } else {
            append(GroupRenderer.getAbbreviatedText(table, 1, value, propertyItem), SimpleTextAttributes.REGULAR_ATTRIBUTES);
            // The tooltip is set only when there is a value, so the full text is still visible
            // when the cell shortens it.
            setToolTipText(value);
        }
    }

    private void appendName(@NotNull PTableItem propertyItem) {
        append(propertyItem.getName());
        setToolTipText(propertyItem.getTooltipText());
    }
}
