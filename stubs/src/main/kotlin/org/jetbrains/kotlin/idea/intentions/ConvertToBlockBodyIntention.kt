// Stand-in for the Kotlin plug-in's ConvertToBlockBodyIntention.
package org.jetbrains.kotlin.idea.intentions

import org.jetbrains.kotlin.idea.base.codeInsight.ShortenReferencesFacility
import org.jetbrains.kotlin.idea.codeinsight.utils.ConvertToBlockBodyUtils
import org.jetbrains.kotlin.psi.KtDeclarationWithBody

class ConvertToBlockBodyIntention {
    fun isApplicableTo(element: KtDeclarationWithBody, caretOffset: Int): Boolean = ConvertToBlockBodyUtils.isConvertibleByPsi(element)

    companion object {
        fun convert(declaration: KtDeclarationWithBody, withReformat: Boolean = false): KtDeclarationWithBody {
            ConvertToBlockBodyUtils.createContext(declaration, ShortenReferencesFacility.getInstance(), withReformat)
                ?.let { ConvertToBlockBodyUtils.convert(declaration, it) }
            return declaration
        }
    }
}
