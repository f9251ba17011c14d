package com.telsaria.ampsbb.delegate.expression

/**
 * Expression method that yields the given variable names separated by commas,
 * ignoring the passed variable expression.
 */
class VariableExpressionMethod(vararg val variableName: String) :
    ExpressionMethod {

    /**
     * With no names given this yields an empty string; with "a", "b" it yields "a, b" whatever
     * expression is passed.
     */
    override fun methodExpression(variableExpression: String, isMapping: Boolean) =
        variableName.joinToString(", ")

}
