/*
 * Read helpers over array items, plus builders that fill a new mutable array in the given order.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclArray : TFHclExpression {
    val items: List<TFHclExpression>
}

/**
 * Returns null for any out-of-range index, negative included.
 */
fun TFHclArray.getItem(idx: Int) = items.getOrNull(idx)

inline fun <reified T> TFHclArray.getItemOf(idx: Int) = getItem(idx) as? T

inline fun <reified T> TFHclArray.getItemsOf() = items.filterIsInstance<T>()

fun tfArray(vararg items: TFHclExpression) = tfArray(items.toList())

fun tfArray(items: List<TFHclExpression>): TFHclArrayMutable {
    return TFHclArrayMutable().apply {
        items.forEach(this::addItem)
    }
}
