/*
 * Declares the keyword check that each language implements, and fetches the implementation for a
 * given PSI element from the language service manager.
 */
package com.telsaria.ampjpb.ui.validation

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.intellij.psi.PsiElement

interface ReservedKeywordChecker : HLanguageService {

    fun isReservedKeyword(word: String): Boolean

    companion object {
        fun getInstance(psiElement: PsiElement?): ReservedKeywordChecker? {
            // The element must be non-null, because passing null throws a NullPointerException.
            return LanguageServiceManager.getService(psiElement!!, ReservedKeywordChecker::class.java)
        }
    }
}
