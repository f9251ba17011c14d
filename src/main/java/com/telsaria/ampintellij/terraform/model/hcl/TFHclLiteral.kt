/*
 * Literals hold one value, which Base prints with toString unless overridden.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclLiteral<T> : TFHclExpression {
  val value: T

  open class Base<T>(override val value: T) : TFHclLiteral<T> {
    override fun asText(): String {
      return value.toString()
    }
  }
}
