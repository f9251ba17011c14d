package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type;

/**
 * Marker of an item whose value is a Boolean: the inspector edits it with a check box.
 */
public interface BooleanTableItem {
}
