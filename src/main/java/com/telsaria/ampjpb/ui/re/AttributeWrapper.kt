/*
 * Pairs an entity attribute with an optional display name and a parent flag. toString shows the
 * name and falls back to the attribute's own name.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.model.EntityAttribute

class AttributeWrapper(val attribute: EntityAttribute,
                       val attributeName: String? = attribute.name,
                       val isParentAttribute: Boolean = true) {

    override fun toString(): String {
        return attributeName ?:
                attribute.name
    }

    /**
     * Equality and hashCode look only at the attribute, so wrappers that differ in name or flag
     * count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as AttributeWrapper

        if (other.attribute != attribute) return false

        return true
    }

    override fun hashCode(): Int {
        return attribute.hashCode()
    }
}
