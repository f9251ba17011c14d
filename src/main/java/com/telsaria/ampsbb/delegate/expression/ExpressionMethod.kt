/*
 * Contract that turns a variable expression into a method expression; by default it is a method
 * reference, non-nullable, with no Optional unwrapping.
 */
package com.telsaria.ampsbb.delegate.expression

interface ExpressionMethod {

    fun methodExpression(variableExpression: String, isMapping: Boolean): String

    val isMethodReference: Boolean get() = true

    val unwrapOptional: Boolean get() = false

    val optionalIfNotPresentException: ExceptionModel? get() = null

    val isNullable: Boolean get() = false
}
