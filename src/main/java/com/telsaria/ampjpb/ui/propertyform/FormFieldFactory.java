/*
 * Creates the editor component for one property of the form's bean, or null for no field.
 */
package com.telsaria.ampjpb.ui.propertyform;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public interface FormFieldFactory<T> {
    @Nullable
    JComponent createComponent(FormPresentationModel<T> formPresentationModel, String propertyId);
}
