/*
 * An integer row for the fraction field of a DigitsConstraint. It uses the shared base, which
 * routes reads and writes to the model's constraint or the detached one.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.DigitsConstraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.intellij.openapi.project.Project

class ConstraintFractionItem(project: Project?,
                                        attribute: EntityAttributePsi?,
                                        constraint: Constraint) : ConstraintAttributeItem<DigitsConstraint, Int>(project,
    attribute,
    constraint), NumberTableItem.IntegerTableItem {

    /**
     * Null is stored unchanged. This row defines no default value, so an unset fraction reads back
     * as null.
     */
    override fun setValueToConstraint(constraint: DigitsConstraint, value: Int?) {
        constraint.fraction = value
    }

    override fun getName(): String {
        return "Fraction"
    }

    override fun getConstraintValue(constraint: DigitsConstraint): Int? {
        return constraint.fraction
    }
}
