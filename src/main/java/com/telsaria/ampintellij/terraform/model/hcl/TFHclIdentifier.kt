/*
 * An identifier is a literal whose text is its string value, built only through of.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclIdentifier : TFHclExpression {
  val value: String

  private class Impl(value: String) : TFHclLiteral.Base<String>(value), TFHclIdentifier

  companion object {
    fun of(value: String): TFHclIdentifier {
      return Impl(value)
    }
  }
}
