/*
 * Draws cells of object-valued items as link-styled caption text. Non-matching items get nothing.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer;

import com.telsaria.ampintellij.ui.ptable.PTable;
import com.telsaria.ampintellij.ui.ptable.PTableItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer.PropertyRenderer;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.SdObjectModelItem;
import com.intellij.ui.SimpleTextAttributes;

import org.jetbrains.annotations.NotNull;

public class JpaObjectPropertyRenderer extends PropertyRenderer {

    @Override
    protected void customizeCellRenderer(@NotNull PTable table, @NotNull PTableItem pItem, boolean selected, boolean hasFocus,
                                         int row, int column) {
        if (!(pItem instanceof SdObjectModelItem)) {
            return;
        }

        SimpleTextAttributes simpleTextAttributes;
        // When selected and focused, plain style in the current foreground replaces the link
        // attributes.
        if (selected && hasFocus) {
            simpleTextAttributes = new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, getForeground());
        } else {
            simpleTextAttributes = SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES;
        }

        String caption = ((SdObjectModelItem) pItem).getEditBtnCaption();
        // A null caption falls back to the literal "edit".
        append(caption == null ? "edit" : caption, simpleTextAttributes);
    }

}
