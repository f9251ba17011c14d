/*
 * Java implementation of PsiBuilderFactory. Each create method returns a new builder instance
 * declared with its Java-specific type. This lets callers that hold this factory use the Java
 * builders' types without casting. Builders are not cached or shared between calls.
 */
package com.telsaria.ampjpb.psibuilder.java

import com.telsaria.ampjpb.psibuilder.PsiBuilderFactory
import com.telsaria.ampjpb.psibuilder.interfaces.ExpressionBuilder
import com.intellij.psi.PsiElement

class JavaPsiBuilderFactory: PsiBuilderFactory {

    /**
     * The expression text is handed unchanged to the reference builder, which parses it later.
     */
    override fun createReferenceExpressionBuilder(expression: String): JavaReferenceExpressionBuilder {
        return JavaReferenceExpressionBuilder(expression)
    }

    override fun createMethodCallExpressionBuilder(): JavaMethodCallExpressionBuilder {
        return JavaMethodCallExpressionBuilder()
    }

    override fun createMapExpressionBuilder(): JavaMapExpressionBuilder {
        return JavaMapExpressionBuilder()
    }

    override fun createLambdaExpressionBuilder(): JavaLambdaExpressionBuilder {
        return JavaLambdaExpressionBuilder()
    }

    override fun createClassExpressionBuilder(classFqn: String): JavaClassExpressionBuilder {
        return JavaClassExpressionBuilder(classFqn)
    }

    /**
     * This adds no Java-specific behaviour and delegates to the interface's default
     * implementation.
     */
    override fun createExistingExpressionBuilder(expression: PsiElement): ExpressionBuilder {
        return super.createExistingExpressionBuilder(expression)
    }
}
