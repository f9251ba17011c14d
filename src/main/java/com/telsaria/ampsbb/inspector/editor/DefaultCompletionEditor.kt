/*
 * Completion editor whose suggestions come from the item's own candidates. On each property
 * change, DefaultCompletionProvider is given the item as a DefaultCompletionPTableItem; any other
 * item type makes the cast fail.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampsbb.inspector.items.DefaultCompletionPTableItem
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider

class DefaultCompletionEditor(
    project: Project
) : BaseCompletionEditor<TextFieldCompletionProvider>(project) {
    override fun getCompletionProvider(): TextFieldCompletionProvider {
        return DefaultCompletionProvider(project)
    }

    override fun initProvider(provider: TextFieldCompletionProvider, item: InspectorModelItem<*, *>) {
        (provider as DefaultCompletionProvider).updateVariants(item as DefaultCompletionPTableItem<*>)
    }
}
