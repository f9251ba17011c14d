/*
 * Describes one condition of a repository query method. It holds the base attribute name and
 * nullability, plus the joining operator, the condition keyword, an ignore-case flag and an
 * optional type override.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampjpb.model.Part
import com.telsaria.ampjpb.msg.EntityResourceBundle

open class RepositoryAttribute(
        var operator: OperatorType = OperatorType.And,
        attributeName: String = "",
        var condition: String? = null,
        var isIgnoreCase: Boolean? = false,
        nullability: Nullability = Nullability.NotSet,
        /**
         * Custom attribute type that overrides type resolved from entity class
         */
        var attributeOverridingType: String? = null
) : BasicRepositoryAttribute(attributeName, nullability) {

    val operationType: Part.Type
        get() {
            // A null or blank condition means SIMPLE_PROPERTY. Otherwise Part.Type.fromProperty
            // parses the condition, and the blank check keeps the !! from failing.
            return if (condition.isNullOrBlank()) {
                Part.Type.SIMPLE_PROPERTY
            } else {
                Part.Type.fromProperty(condition!!)
            }
        }

    /**
     * Only attribute name and condition count here. Attributes that differ only in operator,
     * flags, nullability or overriding type are equal and share a hash code.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RepositoryAttribute

        if (attributeName != other.attributeName) return false
        if (condition != other.condition) return false

        return true
    }

    override fun hashCode(): Int {
        var result = attributeName.hashCode()
        result = 31 * result + (condition?.hashCode() ?: 0)
        return result
    }

    enum class OperatorType constructor(private val caption: String) {
        NotSet("-"),
        And(EntityResourceBundle.message("and")),
        Or(EntityResourceBundle.message("or"));

        /**
         * Lists and combo boxes show "-" for NotSet and the localized word for And and Or.
         */
        override fun toString(): String {
            return caption
        }
    }
}
