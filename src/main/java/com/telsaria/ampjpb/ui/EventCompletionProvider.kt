/*
 * Completes text from a fixed list of strings using camel-hump prefix matching. In multiselect
 * mode only the text after the last space or comma before the caret counts as the prefix.
 */
package com.telsaria.ampjpb.ui

import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.ui.TextFieldWithAutoCompletion

open class EventCompletionProvider(variants: List<String>, private val isMultiselect: Boolean) :
    TextFieldWithAutoCompletion.StringsCompletionProvider(variants, null) {
    override fun createPrefixMatcher(prefix: String): PrefixMatcher {
        return CamelHumpMatcher(prefix)
    }

    override fun getPrefix(text: String, offset: Int): String {
        if (!isMultiselect) return text
        // For "a, bc" with the caret at 5, i is 3 and j is 2, so the prefix is "bc". With neither
        // separator present, both are 0 and the whole text before the caret is used.
        val i = text.lastIndexOf(' ', offset - 1) + 1
        val j = text.lastIndexOf(',', offset - 1) + 1
        return text.substring(maxOf(i, j), offset)
    }
}
