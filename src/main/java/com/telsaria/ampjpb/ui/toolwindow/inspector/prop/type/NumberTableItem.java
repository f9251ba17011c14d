/*
 * Marker interfaces tagging integer and long table items; they declare no methods.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type;

public interface NumberTableItem {

    interface IntegerTableItem extends NumberTableItem {
    }

    interface LongTableItem extends NumberTableItem {
    }
}
