/*
 * Form panel for one selected projection tree node. It is built on a
 * ProjectionAttributeFieldFactory created from the dialog's project and source-root scope, and it
 * maps the four form properties to their captions.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ui.CheckedTreeNode

class ProjectionAttributePanel : AttributePanel {


    constructor(projectionDialog: ProjectionCreateDialog, selectedNode: CheckedTreeNode) : super(projectionDialog,
        ProjectionAttributeFieldFactory(
            projectionDialog.owningProject,
            projectionDialog.scopeFromSourceRoot
        )
    ) {
        // Runs only after the superclass has been constructed with the factory.
        init(selectedNode)
    }

    override fun getPropertyIdToCaptionMap(): Map<String, String> {
            // LinkedHashMap keeps insertion order, so subClassType stays first.
            val map = LinkedHashMap<String, String>()
            map["subClassType"] = EntityResourceBundle.title("projection.type")
            map["existingClassFqn"] = EntityResourceBundle.title("class")
            map["classPackage"] = EntityResourceBundle.title("packageName")
            map["className"] = EntityResourceBundle.title("class.name")

            return map.toMap() //Read-only copy
        }
}
