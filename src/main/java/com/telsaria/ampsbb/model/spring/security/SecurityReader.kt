/*
 * Per-language lookup service for security configuration. It resolves builder methods by following
 * a chain of method names from a root builder class. It also finds expressions inside a configure
 * method that match such a chain, optionally narrowed by argument types or a configuration class.
 */
package com.telsaria.ampsbb.model.spring.security

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiType
import com.intellij.psi.impl.source.PsiClassReferenceType
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod

interface SecurityReader : HLanguageService {
    /**
     * Returns every matching method, while findSecurityPsiMethod selects one by argument types.
     */
    fun findSecurityPsiMethods(rootBuilder: UClass, methodsChain: Array<String>): List<UMethod>
    fun findSecurityPsiMethod(rootBuilder: UClass, methodsChain: Array<String>, argumentTypes: Array<PsiType>): UMethod?

    fun findExpressions(configureUMethod: UMethod, methodsChain: Array<String>, argumentTypes: Array<PsiType>): List<UExpression>

    /**
     * SecurityClassWriter uses this form to clear and delete, passing its configuration root with
     * any path appended.
     */
    fun findExpressions(configureUMethod: UMethod, methodsChain: Array<String>): List<UExpression>

    fun findExpressions(configureUMethod: UMethod, methodsChain: Array<String>, configurationPsiClass: PsiClassReferenceType): List<UExpression>

    companion object : HLanguageService.Provider<SecurityReader>(SecurityReader::class.java)
}
