/*
 * A language-specific service, reached through its companion provider, that returns the field or
 * method parameter name an element resolves to, or null.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiElement

interface CopyBeanInjectionHelper : HLanguageService {

    companion object : HLanguageService.Provider<CopyBeanInjectionHelper>(CopyBeanInjectionHelper::class.java)

    fun ifReferenceThenResolveFieldOrMethodParameterName(element: PsiElement): String?
}
