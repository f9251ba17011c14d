/*
 * Declares attribute storage plus an infix DSL whose to overloads wrap Kotlin values as
 * expressions and pass them to set.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFObjectBody {
  fun getAttribute(name: String): TFHclExpression?
  val attributes: Map<String, TFHclExpression>
  fun setAttribute(name: String, value: TFHclExpression?)

  operator fun set(name: String, value : TFHclExpression?){
    // A dotted name is stored as a nested object under its first segment
    if(name.contains('.')) {
      // a.b.c stores a new object holding b.c under a, recursing per dot and replacing rather than
      // merging any existing a.
      name.substringBefore('.') to tfObject { set(name.substringAfter('.'), value) }
    }else {
      setAttribute(name, value)
    }
  }

  infix fun String.to(expr: TFHclExpression?) {
    set(this, expr)
  }
  infix fun String.toExpr(expr: String?) {
    set(this, expr?.let { tfExpr(it) })
  }
  infix fun String.to(expr: String?) {
    set(this, expr?.let { TFHclString.of(expr) })
  }
  infix fun String.to(expr: Number?) {
    set(this, expr?.let { TFHclNumber.of(expr) })
  }
  infix fun String.to(expr: Boolean?) {
    set(this, expr?.let { TFHclBoolean.of(expr) })
  }
  /**
   * An empty list sets null, removing the attribute.
   */
  infix fun String.to(list : List<TFHclExpression>) {
    set(this, tfArray(list).takeIf { list.isNotEmpty() })
  }
}
