/*
 * Offers image repository names drawn from the images that LocalImageProvider loads.
 */
package com.telsaria.ampintellij.kubernetes.helm.completion

import com.telsaria.ampintellij.docker.images.LocalImageProvider
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.util.ProcessingContext

class ImageRepositoryValuesFileCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet,
    ) {
        // The tag after the last colon is cut off and duplicates are removed. For example,
        // "nginx:1.25" and "nginx:latest" give one "nginx" item. A reference without a colon is
        // kept whole.
        val names = LocalImageProvider.INSTANCE.loadImages()
            .mapNotNull { it.substringBeforeLast(':') }
            .distinct()
            .map { LookupElementBuilder.create(it, it) }

        result.addAllElements(names)
    }

}
