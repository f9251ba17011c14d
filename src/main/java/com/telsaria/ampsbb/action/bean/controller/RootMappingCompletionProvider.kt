/*
 * Offers every given path as a completion variant. The text, offset and prefix are ignored, so
 * each call offers the same list.
 */
package com.telsaria.ampsbb.action.bean.controller

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.util.TextFieldCompletionProvider

internal class RootMappingCompletionProvider(private val pathsForCompletion: List<String>) : TextFieldCompletionProvider() {

    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        result.addAllElements(
            pathsForCompletion
                .map { LookupElementBuilder.create(it) }
        )
    }
}
