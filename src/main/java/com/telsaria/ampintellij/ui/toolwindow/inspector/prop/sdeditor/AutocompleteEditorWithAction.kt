/*
 * Base for inspector text editors that pair a completion text field with one action button. The
 * subclass supplies the completion provider and the action when the component is built. Each
 * setProperty then hands that field's provider, cast to T, to initProvider so that it can be set
 * up for the new item.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.util.swing.SFieldWithActions
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider

abstract class AutocompleteEditorWithAction<T : TextFieldCompletionProvider>(
    project: Project
) :
    TextFieldEditor<SFieldWithActionsTextAccessor<STextFieldWithCompletion>>(project) {

    override fun setProperty(propertyItem: InspectorModelItem<*, *>) {
        super.setProperty(propertyItem)
        val provider =
            editorComponent.field.provider
        initProvider(provider as T, propertyItem)
    }

    override fun createEditorComponent(): SFieldWithActionsTextAccessor<STextFieldWithCompletion> =
        SFieldWithActionsTextAccessor(
            STextFieldWithCompletion(
                project,
                getCompletionProvider(),
                false
            ),
            getAction()
        )

    protected open fun initProvider(provider: T, propertyItem: InspectorModelItem<*, *>) {}

    protected abstract fun getCompletionProvider(): T

    protected abstract fun getAction(): SFieldWithActions.FieldAction
}
