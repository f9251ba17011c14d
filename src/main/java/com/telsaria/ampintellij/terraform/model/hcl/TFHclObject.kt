/*
 * Adds attribute lookup to object expressions stored as ordered key/value elements; tfObject
 * builds a mutable one for the setter DSL.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclObject : TFHclExpression, TFObjectBody {
  val elements: List<TFObjectHclElement>

  override val attributes: Map<String, TFHclExpression> get() {
    return elements.mapNotNull { element ->
      val keyExpr = element.key
      // Keys may be written either as identifiers or as quoted strings
      val key = (keyExpr as? TFHclIdentifier)?.value ?: (keyExpr as? TFHclString)?.value
      // Pairs with unusable keys or null values are dropped, and toMap keeps the last of duplicate
      // keys.
      key?.let { element.value?.let { Pair(key, it) } }
    }.toMap()
  }

  override fun getAttribute(name: String): TFHclExpression? {
    // Here the first match wins, while attributes keeps the last.
    return elements.firstOrNull {
      val keyExpr = it.key
      keyExpr is TFHclIdentifier && keyExpr.value == name || keyExpr is TFHclString && keyExpr.value == name
    }?.value
  }
}

fun tfObject(init: TFHclObjectMutable.() -> Unit): TFHclObjectMutable {
  return TFHclObjectMutable().apply(init)
}

operator fun TFHclObject.get(key: String): TFHclExpression? = getAttribute(key)

fun TFHclObject.getStringValue(key: String): String? = (get(key) as? TFHclString)?.value
