// Stand-in for the Kotlin plug-in's shortenReferences helper.
package org.jetbrains.kotlin.idea.compilerPlugin.parcelize.quickfixes

import org.jetbrains.kotlin.idea.base.codeInsight.ShortenReferencesFacility
import org.jetbrains.kotlin.psi.KtElement

fun <T : KtElement> T.shortenReferences(): T {
    ShortenReferencesFacility.getInstance().shorten(this)
    return this
}
