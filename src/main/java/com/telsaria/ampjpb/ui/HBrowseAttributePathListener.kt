/*
 * Each time the browse action fires, this opens a new FieldBrowseAttributeDialog for the given
 * field, passing on the project and the related-entities flag.
 */
package com.telsaria.ampjpb.ui

import com.intellij.openapi.project.Project
import java.awt.event.ActionEvent
import java.awt.event.ActionListener

class HBrowseAttributePathListener(val project:Project,
val completionField: HEntityAttributeAutoCompletionField,
val showAttributesRelatedEntities: Boolean):ActionListener{
    override fun actionPerformed(e: ActionEvent?) {
        FieldBrowseAttributeDialog(project,completionField,showAttributesRelatedEntities).show()
    }
}
