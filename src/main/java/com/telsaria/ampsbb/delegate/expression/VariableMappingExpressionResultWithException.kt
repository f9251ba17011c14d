/*
 * A variable mapping result that also names an exception class, exposed through
 * MappingThrowException.
 */
package com.telsaria.ampsbb.delegate.expression

import com.intellij.psi.PsiType

/**
 * The inline expression is not taken as a parameter; it calls expressionWithVariable with the
 * given variableName, so both forms give the same text.
 */
class VariableMappingExpressionResultWithException(
    override val resultType: PsiType,
    variableName: String,
    variableText: (String, String, Boolean, Boolean) -> String?,
    expressionWithVariable: (String, String, Boolean) -> String,
    override val exceptionClass: String
) : VariableMappingExpressionResult(
    resultType,
    variableName,
    { expression, isPreview -> expressionWithVariable(expression, variableName, isPreview) },
    variableText,
    expressionWithVariable
), MappingThrowException
