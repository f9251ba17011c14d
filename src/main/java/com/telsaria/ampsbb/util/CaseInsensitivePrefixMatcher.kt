/*
 * Completion prefix matcher that ignores letter case when comparing.
 */
package com.telsaria.ampsbb.util

import com.intellij.codeInsight.completion.PrefixMatcher
import java.util.Locale

internal class CaseInsensitivePrefixMatcher(prefix: String) : PrefixMatcher(prefix) {

    override fun prefixMatches(name: String): Boolean {
        // Both sides are lowercased with Locale.ROOT, so the match does not depend on the default
        // locale.
        return name.lowercase(Locale.ROOT).startsWith(prefix.lowercase(Locale.ROOT))
    }

    override fun cloneWithPrefix(prefix: String): PrefixMatcher {
        return CaseInsensitivePrefixMatcher(prefix)
    }

}
