/*
 * Keeps '/', '{' and '}' in the typed prefix while the selected lookup item is an endpoint URL
 * completion, so typing a path continues the lookup. In every other case it returns null and
 * defers to other filters.
 */
package com.telsaria.ampsbb.completion

import com.telsaria.ampsbb.reference.EndpointUrlReference
import com.intellij.codeInsight.lookup.CharFilter
import com.intellij.codeInsight.lookup.Lookup

class UrlCompletionCharFilter : CharFilter() {

    override fun acceptChar(c: Char, prefixLength: Int, lookup: Lookup?): Result? {
        val lookupElement = lookup?.currentItem ?: return null
        if (!with(EndpointUrlReference) { lookupElement.isUrlEndpointCompletion() }) {
            return null
        }

        return when (c) {
            '/', '{', '}' -> Result.ADD_TO_PREFIX
            else -> null
        }
    }

}
