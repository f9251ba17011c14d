/*
 * Offers "secretKeyRef" and "configMapKeyRef" under a valueFrom key and expands the chosen one
 * into a nested key-value. Each lookup element wraps a generated YAML key-value whose value is
 * "name: ". On insertion, the handler replaces the element at the start of the inserted text with
 * that generated one. It then moves the caret to its end, ready for the name.
 */
package com.telsaria.ampintellij.kubernetes.helm.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.util.endOffset
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.YAMLElementGenerator

class ValueFromValuesFileCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        val project = parameters.originalFile.project
        val items = listOf("secretKeyRef", "configMapKeyRef").map {
            LookupElementBuilder.create(
                YAMLElementGenerator.getInstance(project).createYamlKeyValue(
                    it, "name: "
                )
            )
                .withInsertHandler { context, item ->
                    context.commitDocument()
                    // The document is committed first so findElementAt sees PSI that matches the
                    // just-inserted text.
                    val leaf = context.file.findElementAt(context.startOffset)
                    val itemPsiElement = item.psiElement
                        ?: return@withInsertHandler
                    val yamlKeyValue = leaf
                        ?.replace(
                            itemPsiElement
                        )
                        ?: return@withInsertHandler
                    context.editor.caretModel.moveToOffset(yamlKeyValue.endOffset)
                }
        }
        result.addAllElements(items)
    }
}
