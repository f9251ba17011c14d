/*
 * Kotlin implementation of PsiBuilderFactory. Each create method returns a new builder instance
 * declared with its Kotlin-specific type, so callers that hold this factory can use those types
 * directly. Builders are not cached or shared between calls.
 */
package com.telsaria.ampjpb.psibuilder.kotlin

import com.telsaria.ampjpb.psibuilder.PsiBuilderFactory
import com.telsaria.ampjpb.psibuilder.interfaces.ExpressionBuilder
import com.intellij.psi.PsiElement

class KtPsiBuilderFactory: PsiBuilderFactory {

    /**
     * The reference text is passed unchanged to the builder and is parsed only when a PSI element
     * is requested.
     */
    override fun createReferenceExpressionBuilder(referenceText: String): KtReferenceExpressionBuilder {
        return KtReferenceExpressionBuilder(referenceText)
    }

    override fun createMethodCallExpressionBuilder(): KtMethodCallExpressionBuilder {
        return KtMethodCallExpressionBuilder()
    }

    override fun createMapExpressionBuilder(): KtMapExpressionBuilder {
        return KtMapExpressionBuilder()
    }

    override fun createLambdaExpressionBuilder(): KtLambdaExpressionBuilder {
        return KtLambdaExpressionBuilder()
    }

    override fun createClassExpressionBuilder(classFqn: String): KtClassExpressionBuilder {
        return KtClassExpressionBuilder(classFqn)
    }

    /**
     * This adds no Kotlin-specific behaviour and delegates to the interface's default
     * implementation.
     */
    override fun createExistingExpressionBuilder(expression: PsiElement): ExpressionBuilder {
        return super.createExistingExpressionBuilder(expression)
    }

}
