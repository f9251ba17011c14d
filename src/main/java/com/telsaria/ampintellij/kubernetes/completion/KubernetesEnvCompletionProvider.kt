/*
 * Offers the remaining environment variables as items that, once accepted, start a Helm
 * environment template built from the variable's name and default value. The entries are
 * deliberately ranked low.
 */
package com.telsaria.ampintellij.kubernetes.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.util.ProcessingContext

class KubernetesEnvCompletionProvider : KubernetesEnvCompletionProviderBase() {
    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        env: Map<String, String>,
        result: CompletionResultSet
    ) {
        // A priority of -1.0 and an explicit proximity of -1 move these entries below neutral
        // suggestions in the lookup list.
        result.caseInsensitive().addAllElements(env.map { (name, defaultValue) ->
            PrioritizedLookupElement.withExplicitProximity(
                PrioritizedLookupElement.withPriority(
                    LookupElementBuilder.create(name)
                        .withInsertHandler { context, t ->
                            context.document.deleteString(context.startOffset, context.tailOffset)
                            // Commits the document so the PSI matches the deletion before the
                            // template reads the file.
                            context.commitDocument()
                            HelmEnvCompletionUtil.startHelmEnvironmentTemplateAtCaret(name, defaultValue, parameters.originalFile, context.editor)
                        }, -1.0
                ), -1
            )
        })
    }
}
