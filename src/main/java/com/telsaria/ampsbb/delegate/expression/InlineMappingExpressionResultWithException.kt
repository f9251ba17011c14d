/*
 * Inline mapping result that also names an exception class through MappingThrowException, passing
 * its type and expression to the parent class.
 */
package com.telsaria.ampsbb.delegate.expression

import com.intellij.psi.PsiType

open class InlineMappingExpressionResultWithException(
        override val resultType: PsiType,
        expression: (String, Boolean) -> String,
        override val exceptionClass: String
) : InlineMappingExpressionResult(resultType, expression), MappingThrowException
