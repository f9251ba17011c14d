/*
 * Keeps array items in the order they are added and renders each on its own line, so items a and b
 * give "[\na,\nb\n]".
 */
package com.telsaria.ampintellij.terraform.model.hcl

class TFHclArrayMutable : TFHclArray {
    private val myItems = mutableListOf<TFHclExpression>()

    fun addItem(item: TFHclExpression) = myItems.add(item)

    override val items: List<TFHclExpression>
        get() = myItems

    override fun asText(): String = items.joinToString(",\n", "[\n", "\n]") { it.asText() }
}
