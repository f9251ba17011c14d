/*
 * A base for text-field editors with completion, where each subclass supplies its own completion
 * provider type. The field is built around the subclass's provider. Each setProperty call, after
 * the base class loads the item, passes the field's provider and the item to initProvider, which
 * does nothing unless overridden.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.STextFieldWithCompletion
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider

abstract class JpaAutoCompleteEditor<T : TextFieldCompletionProvider>(project: Project) : TextFieldEditor<STextFieldWithCompletion>(project) {

    override fun setProperty(propertyItem: InspectorModelItem<*, *>) {
        super.setProperty(propertyItem)
        // This is an unchecked cast: T is erased, so a mismatch is not caught on this line.
        val provider = editorComponent.provider as T
        initProvider(provider, propertyItem)
    }

    override fun createEditorComponent(): STextFieldWithCompletion {
        return STextFieldWithCompletion(project, getCompletionProvider(), false)
    }

    protected open fun initProvider(provider: T, propertyItem: InspectorModelItem<*, *>) {

    }

    protected abstract fun getCompletionProvider(): T
}
