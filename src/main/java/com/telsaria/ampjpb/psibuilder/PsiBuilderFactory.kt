/*
 * Declares the per-language factory that creates expression builders: references from text, method
 * calls, map chains, lambdas and class expressions. Only wrapping an existing PSI element has a
 * shared default, since it needs no language-specific code. The companion object is a
 * HLanguageService.Provider constructed with this interface's class.
 */
package com.telsaria.ampjpb.psibuilder

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.psibuilder.common.ExistingExpressionBuilder
import com.telsaria.ampjpb.psibuilder.interfaces.ExpressionBuilder
import com.telsaria.ampjpb.psibuilder.interfaces.LambdaExpressionBuilder
import com.telsaria.ampjpb.psibuilder.interfaces.MapExpressionBuilder
import com.telsaria.ampjpb.psibuilder.interfaces.MethodCallExpressionBuilder
import com.intellij.psi.PsiElement

interface PsiBuilderFactory : HLanguageService {

    fun createExistingExpressionBuilder(expression: PsiElement): ExpressionBuilder =
            ExistingExpressionBuilder(expression)

    fun createReferenceExpressionBuilder(expression: String): ExpressionBuilder

    fun createMethodCallExpressionBuilder(): MethodCallExpressionBuilder

    fun createMapExpressionBuilder(): MapExpressionBuilder

    fun createLambdaExpressionBuilder(): LambdaExpressionBuilder

    fun createClassExpressionBuilder(classFqn: String): ExpressionBuilder
    
    companion object :
        HLanguageService.Provider<PsiBuilderFactory>(PsiBuilderFactory::class.java)
}
