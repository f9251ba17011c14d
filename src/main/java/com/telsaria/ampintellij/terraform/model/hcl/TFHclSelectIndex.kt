/*
 * Models index access as a select printed with brackets, so callers treating it as a TFHclSelect
 * still see parent and field.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclSelectIndex : TFHclSelect {
  private class Impl(private val myParent: TFHclExpression, private val myField: TFHclExpression) : TFHclSelectIndex {
    override val field: TFHclExpression
      get() = myField

    override val parent: TFHclExpression
      get() = myParent

    override fun asText(): String {
      // Parent list with field number 0 prints list[0].
      return myParent.asText() + "[" + myField.asText() + "]"
    }
  }

  companion object {
    fun of(parent: TFHclExpression, field: TFHclExpression): TFHclSelectIndex {
      return Impl(parent, field)
    }
  }
}
