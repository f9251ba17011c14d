/*
 * Declares the writing counterpart of BeanModelReader: a language-dependent service that sets a
 * named bean property inside a factory method, looked up the same way from an element's navigation
 * element.
 */
package com.telsaria.ampsbb.service.bean

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod

interface BeanModelWriter : HLanguageService {

    fun writeValue(psiMethod: PsiMethod, beanClass: PsiClass, propertyName: String, value: Any?)

    companion object {
        fun getInstance(psiElement: PsiElement): BeanModelWriter? =
                LanguageServiceManager.getService(psiElement.navigationElement, BeanModelWriter::class.java)
    }

}
