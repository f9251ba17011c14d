/*
 * Per-language service that builds the quick fix adding a no-argument constructor to a given
 * class; the companion object looks up the implementation.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.psi.PsiClass

interface AddNoArgConstructorFixFactory : HLanguageService {
    fun createFix(targetClass: PsiClass): LocalQuickFix

    companion object : HLanguageService.Provider<AddNoArgConstructorFixFactory>(
        AddNoArgConstructorFixFactory::class.java
    )
}
