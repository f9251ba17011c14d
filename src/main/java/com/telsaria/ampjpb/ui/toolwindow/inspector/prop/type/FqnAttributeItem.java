package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type;

/**
 * Marker of an item whose value is a fully qualified class name: the inspector renders it as a class reference.
 */
public interface FqnAttributeItem {
}
