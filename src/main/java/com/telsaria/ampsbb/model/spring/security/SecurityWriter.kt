/*
 * Per-language service that edits a configure method's source. It writes or removes call chains,
 * rewrites arguments, replaces elements with text or lambdas, and adds or removes comments.
 * Callers pass parameter values as ready-made source text.
 */
package com.telsaria.ampsbb.model.spring.security

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod

interface SecurityWriter : HLanguageService {

    /**
     * methodsChain names the calls in order; addFirst and anchor choose where the expression goes,
     * and init, isReplaceExistingExpr and isLambda change how it is written.
     */
    fun writeExpression(configureUMethod: UMethod, methodsChain: Array<String>, params: Array<String> = emptyArray(), addFirst: Boolean = false, anchor: PsiElement? = null, init: Boolean = false, isReplaceExistingExpr: Boolean = false, isLambda: Boolean = false): PsiElement?

    fun writeParameterValues(uExpression: UCallExpression, values: Array<String>)

    /**
     * configureUMethod is nullable.
     */
    fun removeExpression(configureUMethod: UMethod?, uExpression: UExpression): PsiElement?

    fun defaultAnchor(configureUMethod: UMethod): PsiElement?

    fun replaceText(uElement: UElement, newText: String): PsiElement

    /**
     * The returned element is the one placed in the tree.
     */
    fun replaceWithLambda(uElement: UElement, lambda: String): PsiElement

    fun createComment(configureUMethod: UMethod, comment: String)

    fun deleteComment(configureUMethod: UMethod, comment: String)

    companion object : HLanguageService.Provider<SecurityWriter>(SecurityWriter::class.java)
}
