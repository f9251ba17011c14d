package com.telsaria.ampsbb.spring.data.query.method.completion

import com.intellij.codeInsight.lookup.CharFilter
import com.telsaria.ampsbb.spring.data.query.method.completion.QueryCompletionUserData.Companion.queryCompletionUserData
import com.intellij.codeInsight.lookup.Lookup

/**
 * Hides the completion popup when '(' is typed while the selected item is marked as a query method
 * completion. Every other case returns null, leaving the decision to other filters.
 */
class QueryCompletionCharFilter : CharFilter() {

    override fun acceptChar(c: Char, prefixLength: Int, lookup: Lookup?): Result? {
        val offeredItem = lookup?.currentItem

        val userData = offeredItem?.queryCompletionUserData

        return when {
            userData == null -> null
            !userData.isQueryMethodCompletion -> null
            // Typing '(' on a query method item closes the lookup without choosing an item.
            c == '(' ->
                Result.HIDE_LOOKUP
            else -> null
        }
    }
}
