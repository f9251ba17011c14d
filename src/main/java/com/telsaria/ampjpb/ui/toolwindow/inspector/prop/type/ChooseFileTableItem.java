package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type;

/**
 * Marker of an item whose value is a file: the inspector edits it with a file chooser.
 */
public interface ChooseFileTableItem {
}
