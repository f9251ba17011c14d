/*
 * Declares a per-language service that maps a PSI class to another PSI class for entity models.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiClass

interface EntityPsiClassResolver: HLanguageService {

    /**
     * Without an override, the given class is returned unchanged.
     */
    fun resolveClass(aClass: PsiClass): PsiClass = aClass

    companion object : HLanguageService.Provider<EntityPsiClassResolver>(EntityPsiClassResolver::class.java)
}
