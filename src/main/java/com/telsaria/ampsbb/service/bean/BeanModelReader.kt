/*
 * Declares a language-dependent service that reads which value a bean factory method gives a named
 * property of beanClass. Callers obtain the implementation through getInstance.
 */
package com.telsaria.ampsbb.service.bean

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampsbb.type.PsiValueHolder
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod

interface BeanModelReader : HLanguageService {

    fun readValue(psiMethod: PsiMethod, beanClass: PsiClass, propertyName: String): PsiValueHolder?

    companion object {
        // The lookup uses the element's navigation element, not the element itself.
        fun getInstance(psiElement: PsiElement): BeanModelReader? =
                LanguageServiceManager.getService(psiElement.navigationElement, BeanModelReader::class.java)
    }
}
