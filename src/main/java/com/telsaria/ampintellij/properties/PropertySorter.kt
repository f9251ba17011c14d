/*
 * A sorter decides whether it takes a property, then gives that property's group weight and
 * comment.
 */
package com.telsaria.ampintellij.properties

interface PropertySorter {
    fun isAcceptable(property: SpringProperty): Boolean

    fun getWeight(property: SpringProperty): Int

    fun getComment(property: SpringProperty): String

    companion object {
        const val EMPTY_COMMENT_PREFIX = "PrefixPropertySorter#EMPTY"
    }
}
