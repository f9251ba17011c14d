/*
 * Builds one property's input component on the model, or returns null to skip it.
 */
package com.telsaria.ampintellij.ui.propertyform;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public interface FormFieldFactory<T> {
    @Nullable JComponent createComponent(FormPresentationModel<T> presentationModel, String propertyId);
}
