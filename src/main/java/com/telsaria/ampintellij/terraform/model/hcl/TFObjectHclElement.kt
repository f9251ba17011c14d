/*
 * Describes one key = value entry of an HCL object expression, built through the companion
 * factories, where a string key becomes an identifier expression.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFObjectHclElement: TFHclExpression {

    val key: TFHclExpression
    val value: TFHclExpression?

    companion object {
        fun of(key: TFHclExpression, value: TFHclExpression?): TFObjectHclElement = Impl(key, value)
        fun of(key: String, value: TFHclExpression?): TFObjectHclElement = of(TFHclIdentifier.of(key), value)
    }

    private class Impl(override val key: TFHclExpression, override val value: TFHclExpression?): TFObjectHclElement {
        override fun asText(): String {
            // A null value is rendered as the literal text null.
            return "${key.asText()} = ${value?.asText()}"
        }
    }
}
