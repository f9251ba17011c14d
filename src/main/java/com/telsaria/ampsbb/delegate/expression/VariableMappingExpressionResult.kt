/*
 * Describes a mapping result that is written out as a declared variable plus an expression that
 * uses it; it carries the result type, a suggested variable name and three text builders, each
 * taking the source expression and a preview flag.
 */
package com.telsaria.ampsbb.delegate.expression

import com.intellij.psi.PsiType

/**
 * The class is open so that a subtype can add an exception class while passing the same builders
 * through unchanged.
 */
open class VariableMappingExpressionResult(override val resultType: PsiType,
                                           val variableName: String,
                                           override val expression: (String, Boolean) -> String,
                                           val variableText: (
                                               expressionToMap: String,
                                               generatedVariableName: String,
                                               afterExpression: Boolean,
                                               isPreview: Boolean
                                           ) -> String?,
                                           val expressionWithVariable: (
                                               expressionToMap: String,
                                               generatedVariableName: String,
                                               isPreview: Boolean
                                           ) -> String
) : MappingExpressionResult()
