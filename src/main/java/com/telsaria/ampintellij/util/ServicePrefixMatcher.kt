/*
 * Decides whether a completion key matches the typed prefix, ignoring case: an empty prefix or a
 * match at the key's start passes at once, and otherwise the prefix may start at any position
 * right after a dot, dash or underscore.
 */
package com.telsaria.ampintellij.util

import com.intellij.codeInsight.completion.PrefixMatcher

/**
 * Matches dotted and dashed keys (`spring.data-source.url`) by the start of any of their words, ignoring case: the
 * prefix `url`, `data` or `spring.da` all match that key.
 */
class ServicePrefixMatcher(prefix: String) : PrefixMatcher(prefix) {

    override fun prefixMatches(name: String): Boolean {
        if (prefix.isEmpty() || name.startsWith(prefix, ignoreCase = true)) return true
        // For `spring.data-source.url` and the prefix `source`, index 12 follows the '-' at 11, so
        // the key matches.
        return name.indices.any { index ->
            (index == 0 || name[index - 1] in SEPARATORS) && name.startsWith(prefix, index, ignoreCase = true)
        }
    }

    override fun cloneWithPrefix(prefix: String): PrefixMatcher = ServicePrefixMatcher(prefix)

    private companion object {
        val SEPARATORS = charArrayOf('.', '-', '_')
    }
}
