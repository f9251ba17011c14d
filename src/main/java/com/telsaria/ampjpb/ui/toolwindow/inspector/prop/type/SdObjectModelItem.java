/*
 * Contract for object items: a button caption, an action returning a value, and an opt-out flag
 * that is false by default.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type;

public interface SdObjectModelItem {

    String getEditBtnCaption();

    Object actionPerformed();

    default boolean skipLicenseCheck() {
        return false;
    }
}
