/*
 * Declares a language service that writes bean settings into source elements. Every method takes
 * the PSI element to edit as its first argument and the value to write after it. Implementations
 * are reached through the companion, an HLanguageService.Provider bound to BeanWriter.
 */
package com.telsaria.ampsbb.model.spring

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampsbb.model.spring.transactional.Transactional
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiVariable

/**
 * Исправляет и редактирует файлы
 */
interface BeanWriter : HLanguageService {

    /**
     * methodOrClass accepts any PsiModifierListOwner, so the same call serves a class or a method.
     */
    fun setScope(methodOrClass: PsiModifierListOwner, value: String)

    fun setScopeProxyMode(methodOrClass: PsiModifierListOwner, value: ScopeProxyMode?)

    fun setBeanName(methodOrClass: PsiModifierListOwner, name: String?)

    /**
     * isInit selects whether methodName is written as the init method or as the destroy method.
     */
    fun setInitOrDestroyMethod(psiMethod: PsiMethod, methodName: String?, isInit: Boolean)

    fun setVariablePropertyValue(psiVariable: PsiVariable, key: String)

    fun setDependsOn(methodOrClass: PsiModifierListOwner, beans: List<String>)

    fun setLazy(methodOrClass: PsiModifierListOwner, value: Boolean)

    fun setAsync(methodOrClass: PsiModifierListOwner, value: Boolean)

    fun setBeanProfiles(methodOrClass: PsiModifierListOwner, profiles: List<String>)

    fun setBeanRoles(annotationOwner: PsiModifierListOwner, roles: List<String>)

    fun setTransactional(methodOrClass: PsiModifierListOwner, transactional: Transactional?)

    /**
     * Adds configurationClasses to the imports of psiClass instead of replacing them.
     */
    fun appendImportConfiguration(psiClass: PsiClass, configurationClasses: List<PsiClass>)

    /**
     * Callers obtain the language-specific BeanWriter through this companion.
     */
    companion object : HLanguageService.Provider<BeanWriter>(BeanWriter::class.java)
}
