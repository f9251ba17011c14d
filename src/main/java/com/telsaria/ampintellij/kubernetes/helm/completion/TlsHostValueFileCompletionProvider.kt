/*
 * Suggests TLS host values in Helm values files by reusing host names already declared in the same
 * block. From the caret it climbs past two enclosing YAML sequences to the mapping above them. It
 * reads that mapping's "hosts" list and offers each item's "host" value as a plain lookup string.
 */
package com.telsaria.ampintellij.kubernetes.helm.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.util.parentOfType
import com.intellij.util.ProcessingContext
import com.intellij.util.asSafely
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence

class TlsHostValueFileCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        val leaf = parameters.position

        // tls hosts sequence -> tls sequence -> mapping that holds both "tls" and "hosts"
        val sequenceItem = leaf.parentOfType<YAMLSequence>()?.parentOfType<YAMLSequence>(false)?.parentOfType<YAMLMapping>()
            ?: return

        // A missing or non-sequence "hosts" value yields an empty list, and items that are not
        // mappings or lack "host" are dropped, so nothing is offered rather than failing.
        val hosts = sequenceItem
            .getKeyValueByKey("hosts")
            ?.value
            ?.asSafely<YAMLSequence>()
            ?.items
            ?.mapNotNull { it.value?.asSafely<YAMLMapping>()?.getKeyValueByKey("host")?.valueText }
            .orEmpty()

        result.addAllElements(hosts.map { host -> LookupElementBuilder.create(host) })
    }
}
