/*
 * Callback that receives the name of a changed metadata property.
 */
package com.telsaria.ampjpb.ui.entity;

public interface AttributePropertyChangedListener {

    void onAttributePropertyChanged(String metadataPropertyName);
}
