/*
 * Lets a component receive the inspector model to show; the model may be null.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector;

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel;

import org.jetbrains.annotations.Nullable;

public interface EntityAttributeOwner {

    void setModel(@Nullable InspectorModel model);
}
