/*
 * Base for inspector editors whose text field offers completion items computed for the edited
 * entity. createEditorComponent builds the completion provider around getAutocompletionItems, and
 * setProperty then stores the current entity on that provider. Each completion request passes that
 * stored entity to the subclass. setProperty needs createEditorComponent to have run first,
 * because provider is lateinit.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.STextFieldWithCompletion
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.EntityItem
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider

abstract class JpaEntityAttributeAutocompletionEditor(project: Project) : TextFieldEditor<STextFieldWithCompletion>(project) {

    lateinit var provider: CompletionProvider

    override fun createEditorComponent(): STextFieldWithCompletion {
        provider = CompletionProvider(project, this::getAutocompletionItems)
        return STextFieldWithCompletion(project, provider, false)
    }


    override fun setProperty(propertyItem: InspectorModelItem<*, *>) {
        super.setProperty(propertyItem)
        // Items that are not EntityItem leave the provider with a null entity, and subclasses
        // receive that null.
        provider.entityPsi = (propertyItem as? EntityItem)?.model
    }

    abstract fun getAutocompletionItems(entityPsi: EntityPsi?): List<LookupElementBuilder>

    class CompletionProvider(val project: Project, val provider: (entityPsi: EntityPsi?) -> List<LookupElementBuilder>) : TextFieldCompletionProvider() {

        var entityPsi: EntityPsi? = null

        override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
                // Ignores text, offset and prefix; the whole list from the subclass is added on
                // every request.
                result.addAllElements(provider(entityPsi))
        }

    }
}
