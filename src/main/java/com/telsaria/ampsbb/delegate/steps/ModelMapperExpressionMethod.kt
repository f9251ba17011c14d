/*
 * Produces source text calling map on methodOwner with targetType, wrapped in an e -> lambda when
 * used as an element mapping function.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampsbb.delegate.expression.ExpressionMethod

class ModelMapperExpressionMethod(
    val methodOwner: String,
    val targetType: String
) : ExpressionMethod {

    override fun methodExpression(variableExpression: String, isMapping: Boolean): String {
        return if (isMapping) {
            "e -> ${methodOwner}.map(e, ${targetType})"
        } else {
            "${methodOwner}.map(${variableExpression}, ${targetType})"
        }
    }

    override val isMethodReference: Boolean
        get() = false

}
