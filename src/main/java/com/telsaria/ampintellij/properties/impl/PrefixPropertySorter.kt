/*
 * Groups Spring properties by key prefix for sorting. Every accepted property gets the same fixed
 * weight and the same group comment.
 */
package com.telsaria.ampintellij.properties.impl

import com.telsaria.ampintellij.properties.PropertySorter
import com.telsaria.ampintellij.properties.SpringProperty

/**
 * Puts the properties whose key starts with [prefix] into one group of the given weight, headed by
 * [comment]; without a comment the group gets an internal name that marks it as having none.
 */
class PrefixPropertySorter(
    private val prefix: String,
    private val weight: Int,
    private val comment: String?
) : PropertySorter {

    /**
     * An empty prefix accepts every key.
     */
    override fun isAcceptable(property: SpringProperty): Boolean = property.key.startsWith(prefix)

    override fun getWeight(property: SpringProperty): Int = weight

    /**
     * Example: prefix "server." with no comment yields EMPTY_COMMENT_PREFIX followed by "server.",
     * so each prefix gets its own name.
     */
    override fun getComment(property: SpringProperty): String = comment ?: "${PropertySorter.EMPTY_COMMENT_PREFIX}$prefix"
}
