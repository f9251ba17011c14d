/*
 * Adds optional lower and upper bounds to the base constraint. Copying, parameter rendering and
 * the property id list each run the base version first and then add the two bounds.
 */
package com.telsaria.ampjpb.model.constraint.hibernate

import com.telsaria.ampjpb.model.constraint.Constraint

class RangeConstraint(name: String, enabled: Boolean = false) : Constraint(name, enabled) {

    var min: Long? = null
    var max: Long? = null

    override fun copyFrom(other: Constraint?) {
        super.copyFrom(other)
        // A source that is not a RangeConstraint copies only the base state, and min and max keep
        // their values.
        val minMaxConstraint = other as? RangeConstraint ?: return
        this.min = minMaxConstraint.min
        this.max = minMaxConstraint.max
    }

    override fun appendParams(sb: StringBuilder) {
        super.appendParams(sb)
        // Each bound is added only when set, so min 1 with no max adds just ", min = 1".
        if (min != null) {
            sb.append(", min = $min")
        }
        if (max != null) {
            sb.append(", max = $max")
        }
    }

    override fun getPropertyIds(): MutableList<String> {
        return (super.getPropertyIds() + listOf(MIN, MAX)).toMutableList()
    }

    companion object {
        const val MIN: String = "min"
        const val MAX: String = "max"
    }
}
