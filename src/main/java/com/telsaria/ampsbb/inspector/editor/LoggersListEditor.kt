/*
 * Completion editor for a logging group's logger list, pairing each new provider with the item
 * being edited.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampsbb.inspector.impl.properties.logging.item.LoggingGroupLoggersItem
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider

class LoggersListEditor(
        project: Project
) : BaseCompletionEditor<TextFieldCompletionProvider>(project) {

    override fun getCompletionProvider(): TextFieldCompletionProvider {
        return LoggersCompletionProvider(project)
    }

    /**
     * Both casts throw if the item is not a LoggingGroupLoggersItem or the provider was not made
     * by getCompletionProvider.
     */
    override fun initProvider(provider: TextFieldCompletionProvider, item: InspectorModelItem<*, *>) {
        val ownItem = item as LoggingGroupLoggersItem
        (provider as LoggersCompletionProvider).updateVariants(ownItem)
    }
 }
