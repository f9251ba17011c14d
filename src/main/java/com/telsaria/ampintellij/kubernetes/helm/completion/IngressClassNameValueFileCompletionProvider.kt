/*
 * Offers the names of the project's ingress classes, loaded through KubernetesResourceLoader, as
 * completions. It ignores the caret position and the YAML around it, so it returns the same list
 * wherever it runs.
 */
package com.telsaria.ampintellij.kubernetes.helm.completion

import com.telsaria.ampintellij.kubernetes.util.KubernetesResourceLoader
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.util.ProcessingContext

class IngressClassNameValueFileCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        KubernetesResourceLoader.getInstance(parameters.originalFile.project)
            .getIngressClasses()
            .map { LookupElementBuilder.create(it.metadata.name) }
            .let(result::addAllElements)
    }
}
