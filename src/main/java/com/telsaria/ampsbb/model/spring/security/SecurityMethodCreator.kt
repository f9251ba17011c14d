/*
 * Per-language service that generates a configure method in a configuration class; the companion
 * Provider looks up the implementation for a given language.
 */
package com.telsaria.ampsbb.model.spring.security

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

interface SecurityMethodCreator : HLanguageService {
    companion object : HLanguageService.Provider<SecurityMethodCreator>(SecurityMethodCreator::class.java)

    /**
     * May return null when no method is created.
     */
    fun createConfigureMethod(configurationPsiClass: PsiClass, rootBuilderFqn: String, defaultRootBuilderName: String, methodName: String): PsiMethod?
}
