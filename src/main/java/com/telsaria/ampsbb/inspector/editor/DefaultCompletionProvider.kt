/*
 * Suggests strings for a comma-separated field. updateVariants loads the item's candidates as
 * strings, and each completion offers those starting with the last entry's text that are not
 * already listed.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.items.DefaultCompletionPTableItem
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider

internal class DefaultCompletionProvider(private val project: Project) : TextFieldCompletionProvider() {
    private var variants: List<String> = emptyList()

    fun updateVariants(item: DefaultCompletionPTableItem<*>) {
        slowOrNonBlocking {
            // Replaces the whole list with the new item's candidates rather than adding to it.
            variants = item.candidates.map { it.toString() }
        }
    }

    // Only the last comma-separated entry is completed
    override fun getPrefix(currentTextPrefix: String): String {
        // For example, "a, b" splits into "a" and " b", and trimming gives the prefix "b".
        return currentTextPrefix.split(',').last().trimStart()
    }

    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        // Entries before the last comma count as already chosen. For "a, b, c" these are a and b,
        // so they are not suggested again.
        val items = text.split(",").dropLast(1).map { it.trim() }
        variants
            .filter { it.startsWith(prefix) && !items.contains(it) }
            .forEach { result.addElement(LookupElementBuilder.create(it)) }
    }
}
