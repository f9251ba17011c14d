/*
 * The entity-view attribute form connects the entity-view field factory to the dialog's project
 * and source-root scope, lists the editable properties with their captions, and loads the given
 * tree node when the panel is constructed.
 */
package com.telsaria.ampjpb.action.creation.projection.entityview

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ui.CheckedTreeNode

import com.telsaria.ampjpb.action.creation.projection.AttributePanel

class EntityViewAttributePanel(entityViewCreateDialog: EntityViewCreateDialog, selectedNode: CheckedTreeNode) :
    AttributePanel(entityViewCreateDialog, EntityViewAttributeFieldFactory(entityViewCreateDialog.owningProject, entityViewCreateDialog.scopeFromSourceRoot)) {

    /**
     * The linked map fixes the order of the properties, and toMap keeps that insertion order.
     */
    override fun getPropertyIdToCaptionMap() =
        linkedMapOf(
            "name" to EntityResourceBundle.title("property.name"),
            "subClassType" to EntityResourceBundle.title("entity.view.type"),
            "existingClassFqn" to EntityResourceBundle.title("class"),
            "classPackage" to EntityResourceBundle.title("packageName"),
            "className" to EntityResourceBundle.title("class.name"),
            "parent" to EntityResourceBundle.title("parent")
        ).toMap()


    init {
        // This runs after the superclass constructor, so the inherited setup is done before the
        // node is loaded.
        init(selectedNode)
    }

    /**
     * Lets callers commit pending form edits by delegating to propertyForm.
     */
    fun triggerCommit() {
        propertyForm.triggerCommit()
    }


}
