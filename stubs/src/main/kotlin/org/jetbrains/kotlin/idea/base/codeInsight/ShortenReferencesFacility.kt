// Stand-in for the Kotlin plug-in's ShortenReferencesFacility: turns qualified names into imports.
package org.jetbrains.kotlin.idea.base.codeInsight

import org.jetbrains.kotlin.psi.KtElement

/**
 * Without a Kotlin parser the names inside elements made from text are not separate parts, so there is
 * nothing to shorten: qualified names stay as written, which is valid Kotlin.
 */
interface ShortenReferencesFacility {
    fun shorten(element: KtElement): KtElement? = element

    companion object {
        private val instance = object : ShortenReferencesFacility {}

        fun getInstance(): ShortenReferencesFacility = instance
    }
}
