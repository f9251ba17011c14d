/*
 * Models attribute access on an expression; of requires both parts to be non-null even though the
 * interface types allow null.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclSelect : TFHclExpression {
  val field: TFHclExpression?
  val parent: TFHclExpression?

  private class Impl(private val myParent: TFHclExpression, private val myField: TFHclExpression) : TFHclSelect {
    override val field: TFHclExpression
      get() = myField

    override val parent: TFHclExpression
      get() = myParent

    // Nested selects chain left to right, so (a.b).c prints a.b.c.
    override fun asText(): String {
      return myParent.asText() + "." + myField.asText()
    }
  }

  companion object {
    fun of(parent: TFHclExpression, field: TFHclExpression): TFHclSelect {
      return Impl(parent, field)
    }
  }
}
