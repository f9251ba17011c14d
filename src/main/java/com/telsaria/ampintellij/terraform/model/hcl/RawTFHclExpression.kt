/*
 * Wraps a fixed string as an HCL expression that is emitted verbatim; asText and expressionAsText
 * both return that same string.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface RawTFHclExpression : TFHclExpression {
    val expressionAsText: String

    companion object {
        fun of(value: String): RawTFHclExpression = Impl(value)
    }

    private class Impl(private val expr: String) : RawTFHclExpression {
        override fun asText(): String = expr
        override val expressionAsText: String get() = expr
    }

}
