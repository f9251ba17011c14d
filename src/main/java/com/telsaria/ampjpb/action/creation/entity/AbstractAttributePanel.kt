/*
 * Base for vertical panels that edit one attribute node model. It owns an error label that shows
 * only for a non-blank message, and it hands field lookup by property id to the form each subclass
 * provides.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.action.creation.projection.AbstractAttributeNodeModel
import com.telsaria.ampjpb.action.creation.projection.ErrorLabel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.VerticalLayoutPanel
import com.telsaria.ampjpb.ui.propertyform.SimplePropertyForm

import javax.swing.JComponent

/**
 * Subclasses supply the form through propertyForm, and field lookups are delegated to it.
 */
abstract class AbstractAttributePanel<NodeModel : AbstractAttributeNodeModel> : VerticalLayoutPanel() {

    protected val errorLabel = ErrorLabel(EntityResourceBundle.message("error"))

    protected abstract val propertyForm: SimplePropertyForm<NodeModel>

    /**
     * A null, empty or whitespace-only message hides the label. Any other message makes the label
     * visible and sets its text.
     */
    fun setErrorLabel(errorMsg: String?) {
        if (errorMsg.isNullOrBlank()) {
            errorLabel.isVisible = false
        } else {
            errorLabel.isVisible = true
            errorLabel.setText(errorMsg)
        }
    }

    fun <Field : JComponent> getField(propertyId: String?): Field? {
        return propertyForm.getField(propertyId)
    }
}
