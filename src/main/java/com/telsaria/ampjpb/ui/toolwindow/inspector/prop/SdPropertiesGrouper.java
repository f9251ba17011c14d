/*
 * Returns the properties unchanged and in order as a new list, so the caller can edit the result
 * without touching the input.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop;

import com.telsaria.ampintellij.ui.ptable.PTableItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;

import java.util.ArrayList;
import java.util.List;

public class SdPropertiesGrouper {
    public List<PTableItem> group(List<InspectorModelItem<?, ?>> properties) {
        return new ArrayList<>(properties);
    }
}
