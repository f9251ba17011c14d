/*
 * Collects prefix sorters in call order; items and build return the same live list, so later
 * byPrefix calls show through both.
 */
package com.telsaria.ampintellij.properties.impl

import com.telsaria.ampintellij.properties.PropertySorter

class SorterBuilder {

    val items: List<PropertySorter>
        get() = mutableItems

    fun byPrefix(weight: Int, prefix: String, comment: String?) {
        mutableItems.add(PrefixPropertySorter(prefix, weight, comment))
    }

    fun build(): List<PropertySorter> = mutableItems

    private val mutableItems = mutableListOf<PropertySorter>()
}
