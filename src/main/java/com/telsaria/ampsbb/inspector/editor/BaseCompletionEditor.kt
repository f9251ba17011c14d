/*
 * Adds text completion to the text-field editor. The component is built around the provider from
 * getCompletionProvider. Each time a property is set, after the base class has reset its state and
 * loaded the value, that provider is handed to initProvider together with the item, so subclasses
 * can refresh its candidates.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.STextFieldWithCompletion
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider

abstract class BaseCompletionEditor<T : TextFieldCompletionProvider>(
    project: Project
) : BaseTextFieldEditor<STextFieldWithCompletion>(project) {
    override fun setProperty(propertyItem: SpringInspectorModelItem<*, String>) {
        super.setProperty(propertyItem)

        @Suppress("UNCHECKED_CAST")
        val provider = editorComponent.provider as T
        initProvider(provider, propertyItem)
    }

    override fun createEditorComponent(): STextFieldWithCompletion {
        return STextFieldWithCompletion(project, getCompletionProvider(), false)
    }

    protected open fun initProvider(provider: T, item: InspectorModelItem<*, *>) {}

    protected abstract fun getCompletionProvider(): T
}
