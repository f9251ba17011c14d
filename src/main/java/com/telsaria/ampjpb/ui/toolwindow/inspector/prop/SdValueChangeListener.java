/*
 * Callback that receives an old value and a new value.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop;

public interface SdValueChangeListener {
    void valueChanged(Object oldValue, Object newValue);
}
