/*
 * Completion helpers: one swaps in a case-insensitive prefix matcher, and the other gives a lookup
 * element a priority.
 */
package com.telsaria.ampsbb.util

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder

fun CompletionResultSet.withCaseInsensitivePrefixMatcher(prefix: String): CompletionResultSet {
    return withPrefixMatcher(CaseInsensitivePrefixMatcher(prefix))
}

fun LookupElementBuilder.withPriority(priority: Double): LookupElement {
    // The priority wrapper is applied first and then wrapped with explicit proximity -1, so the
    // result carries both.
    return PrioritizedLookupElement.withExplicitProximity(PrioritizedLookupElement.withPriority(this, priority), -1)
}
