/*
 * Passes the variable expression through an optional modifier; a missing modifier or a null result
 * returns the expression unchanged.
 */
package com.telsaria.ampsbb.delegate.expression

open class InlineExpressionMethod(
    override var isNullable: Boolean = false,
    val expressionModifier: ((String) -> String?)? = null
) : ExpressionMethod {

    override fun methodExpression(variableExpression: String, isMapping: Boolean): String =
        expressionModifier?.invoke(variableExpression) ?: variableExpression
}
