/*
 * Reports whether a word appears, by exact case-sensitive match, in Kotlin's generated keyword
 * list.
 */
package com.telsaria.ampjpb.ui.validation

import org.jetbrains.kotlin.renderer.KeywordStringsGenerated

class KtReservedKeywordChecker : ReservedKeywordChecker {

    override fun isReservedKeyword(word: String): Boolean {
        return KeywordStringsGenerated.KEYWORDS.contains(word)
    }
}
