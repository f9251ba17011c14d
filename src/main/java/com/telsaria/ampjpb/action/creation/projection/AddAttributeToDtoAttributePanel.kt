/*
 * Builds the property panel for one DTO attribute on top of AttributePanel, using a DTO-specific
 * field factory created for the dialog's project. It fills itself from the selected tree node
 * while it is constructed, and it maps each edited property id to a localized caption.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ui.CheckedTreeNode

class AddAttributeToDtoAttributePanel(
        dtoCreateDialog: AttributesTreeDialog,
        selectedNode: CheckedTreeNode)
    : AttributePanel(dtoCreateDialog, DTOAttributeFieldFactory(dtoCreateDialog.owningProject)) {

    init {
        // Runs after the superclass constructor has taken the dialog and the factory, so the node
        // is loaded into a fully set-up base panel.
        init(selectedNode)
    }

    override fun getPropertyIdToCaptionMap() = mapOf(
        "name" to EntityResourceBundle.title("field.name"),
        "nullable" to EntityResourceBundle.title("nullable"),
        "subClassType" to EntityResourceBundle.title("dto.type"),
        "existingClassFqn" to EntityResourceBundle.title("class"),
        "classPackage" to EntityResourceBundle.title("packageName"),
        "className" to EntityResourceBundle.title("class.name")
    )


    /**
     * Forwards to the property form, so holders of this panel can trigger the form's commit.
     */
    fun triggerCommit() {
        propertyForm.triggerCommit()
    }
}
