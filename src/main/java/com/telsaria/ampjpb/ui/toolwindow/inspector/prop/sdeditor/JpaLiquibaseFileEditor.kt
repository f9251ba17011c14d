/*
 * A text-field editor for a Liquibase file property whose completion depends on the tag being
 * inspected. The field is built as a file auto-completion component. Each time a property is
 * bound, the model's tag is handed to the field's completion provider so suggestions are worked
 * out against that tag.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseFileAutoCompletionField
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseFileCompletionProvider
import com.intellij.openapi.project.Project

class JpaLiquibaseFileEditor(project: Project) :
    TextFieldEditor<LiquibaseFileAutoCompletionField>(project) {

    override fun createEditorComponent(): LiquibaseFileAutoCompletionField {
        return LiquibaseFileAutoCompletionField(project, null, true)
    }

    override fun setProperty(propertyItem: InspectorModelItem<*, *>) {
        // The base binding runs first. Only LiquibaseItem properties with a
        // LiquibaseFileCompletionProvider get the tag, so for other items the provider keeps any
        // tag set earlier.
        super.setProperty(propertyItem)

        if (propertyItem !is LiquibaseItem) {
            return
        }
        val liquibaseProvider = editorComponent.provider
        if (liquibaseProvider is LiquibaseFileCompletionProvider) {
            val ancestorTag = (propertyItem.model as LiquibaseXmlTagInspectorModel).tag
            liquibaseProvider.xmlTag = ancestorTag
        }
    }
}
