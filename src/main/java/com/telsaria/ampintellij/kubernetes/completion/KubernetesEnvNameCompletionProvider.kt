/*
 * Lists the names of the not-yet-declared environment variables as plain, case-insensitive lookup
 * strings. There is no insert handler, so accepting one inserts just the name, and default values
 * go unused.
 */
package com.telsaria.ampintellij.kubernetes.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.util.ProcessingContext

class KubernetesEnvNameCompletionProvider : KubernetesEnvCompletionProviderBase() {
    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        env: Map<String, String>,
        result: CompletionResultSet
    ) {
        result
            .caseInsensitive()
            .addAllElements(
                env.keys.map {
                    LookupElementBuilder.create(it)
                }
            )
    }
}
