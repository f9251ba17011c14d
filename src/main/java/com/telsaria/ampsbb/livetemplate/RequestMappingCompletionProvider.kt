/*
 * Offers request-mapping live templates as completion items after an "@" in a Java controller
 * class. The typed prefix selects from a fixed list of template ids, and each id is looked up in
 * TemplateSettings. Choosing an item removes the typed text, including the "@", and starts the
 * template in the editor. Nothing is offered outside Java files or in classes that
 * BeanSearch.isController rejects.
 */
package com.telsaria.ampsbb.livetemplate

import com.telsaria.ampjpb.util.selectedPsiClass
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.withCaseInsensitivePrefixMatcher
import com.telsaria.ampsbb.util.withPriority
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TemplateSettings
import com.intellij.psi.PsiJavaFile
import com.intellij.util.ProcessingContext
import java.util.Locale

class RequestMappingCompletionProvider : CompletionProvider<CompletionParameters>() {

    /**
     * An id with no registered template is skipped without any item being added.
     */
    private val templateIds = listOf("get", "post", "put", "patch", "delete", "request", "exception")

    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        if (parameters.originalFile !is PsiJavaFile) return

        val editor = parameters.editor
        val psiClass = editor.selectedPsiClass ?: return
        if (!BeanSearch.isController(psiClass)) return

        val prefix = result.prefixMatcher.prefix
        // The character just before the prefix must be "@". For prefix "ge" at offset 20, the
        // substring covers 17 to 20, that is "@ge". maxOf keeps the start at 0 when the prefix
        // begins the document.
        val startIndex = maxOf(0, parameters.offset - prefix.length - 1)
        val typedPrefix = parameters.editor.document.text.substring(startIndex, parameters.offset)
        if (!typedPrefix.startsWith("@")) return

        // Lowercasing lets "P" select post, put and patch. An empty prefix keeps all seven ids.
        val inputMethodName = prefix.lowercase()

        // Find relevant templates and add them to suggestions
        templateIds.filter { it.startsWith(inputMethodName) }.forEach { templateId ->
            val template = TemplateSettings.getInstance().getTemplateById(templateId) ?: return@forEach
            val matchResult = result.withCaseInsensitivePrefixMatcher(result.prefixMatcher.prefix)
            val element = LookupElementBuilder.create(templateId)
                .withPresentableText("@" + template.id)
                .withTypeText(template.description, true)
                .withInsertHandler { insertionContext, _ ->
                    val project = insertionContext.project
                    val contextEditor = insertionContext.editor
                    val document = insertionContext.document
                    // Starting one character before the item also deletes the "@". The template
                    // then expands in place of the whole "@get" text instead of after a leftover
                    // "@".
                    document.deleteString(insertionContext.startOffset - 1, insertionContext.tailOffset)
                    TemplateManager.getInstance(project).startTemplate(contextEditor, template)
                }
            matchResult.addElement(element.withPriority(Double.MAX_VALUE))
        }
    }
}
