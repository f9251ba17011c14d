/*
 * Cell renderer for a table-name property that falls back to the item's default value when the
 * value is unset.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer;

import com.telsaria.ampintellij.ui.ptable.PTable;
import com.telsaria.ampintellij.ui.ptable.PTableItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer.PropertyRenderer;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;

/**
 * Renders a table name; when none is set, the default name (the one derived from the entity) is
 * shown in gray italics.
 */
public class JpaTableNameRenderer extends PropertyRenderer {

    @Override
    protected void customizeCellRenderer(@NotNull PTable table, @NotNull PTableItem pItem, boolean selected,
                                         boolean hasFocus, int row, int column) {
        // A non-blank value wins and is drawn in regular text, e.g. "orders". A null or blank
        // value such as "  " falls through to the default.
        Object value = pItem.getValue();
        if (value != null && !value.toString().isBlank()) {
            append(value.toString(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
        } else if (pItem instanceof InspectorModelItem && ((InspectorModelItem<?, ?>) pItem).getDefaultValue() != null) {
            append(((InspectorModelItem<?, ?>) pItem).getDefaultValue().toString(), SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES);
        }
    }
}
