/*
 * Declares a per-language service that converts a method between annotation-based and
 * interface-based bean lifecycle callbacks.
 */
package com.telsaria.ampsbb.intention.lifecycle

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiMethod

/**
 * Uses psi or uast api
 */
interface ConvertBeanLifecycleHandler : HLanguageService {

  fun convert(psiMethod: PsiMethod, type: LifecycleConvertType, needToChangeName: Boolean)

  companion object : HLanguageService.Provider<ConvertBeanLifecycleHandler>(ConvertBeanLifecycleHandler::class.java)
}
