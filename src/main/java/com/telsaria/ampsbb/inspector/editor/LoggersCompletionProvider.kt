/*
 * Offers logger names while a comma-separated list is typed. updateVariants fills the candidates,
 * getPrefix picks out the entry being typed, and addCompletionVariants filters the candidates by
 * it.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingGroupInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingGroupService
import com.telsaria.ampsbb.inspector.impl.properties.logging.item.LoggingGroupLoggersItem
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider

class LoggersCompletionProvider(private val project: Project) : TextFieldCompletionProvider() {

    private val loggingGroupService = LoggingGroupService.getInstance(project)

    private var variants: List<String> = emptyList()

    /**
     * Candidates are the names of the loaded logging groups minus the group being edited, plus
     * "sql" and "root". Without a property source, the previous list is kept.
     */
    fun updateVariants(item: LoggingGroupLoggersItem) {
        val propertySource = (item.model as LoggingGroupInspectorModel).propertySource
                ?: return

        val groups = loggingGroupService.loadLoggingGroups(propertySource).map {
            it.name
        }

        variants = groups.filter { it != (item.model as LoggingGroupInspectorModel).loggingGroup.name } + listOf("sql", "root")
    }

    /**
     * Example: "web, sq" gives the prefix "sq".
     */
    override fun getPrefix(currentTextPrefix: String): String {
        return currentTextPrefix.split(',').last().trimStart()
    }

    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        // Names already before the last comma are not offered again; entries are trimmed, so "
        // sql" with a space excludes "sql".
        val loaded = text.split(",").dropLast(1).map { it.trim() }
        // Example: for "web, sql, r", web and sql are excluded and only "root" is offered from the
        // candidates.
        variants
                .filter { it.startsWith(prefix) && !loaded.contains(it) }
                .forEach{ result.addElement(LookupElementBuilder.create(it)) }
    }
}
