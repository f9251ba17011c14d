@file:JvmName("TFHclObjectKt")

package com.telsaria.ampintellij.terraform.model.hcl

fun tfObject(init: TFHclObjectMutable.() -> Unit): TFHclObjectMutable {
  return TFHclObjectMutable().apply(init)
}

/**
 * Enables obj["key"] lookup through getAttribute.
 */
operator fun TFHclObject.get(key: String): TFHclExpression? = getAttribute(key)

/**
 * Returns null both when the key is absent and when its value is not a string.
 */
fun TFHclObject.getStringValue(key: String): String? = (get(key) as? TFHclString)?.value
