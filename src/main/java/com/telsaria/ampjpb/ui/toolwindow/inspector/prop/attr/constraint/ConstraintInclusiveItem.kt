/*
 * A boolean row for the inclusive flag of a DurationMinMaxConstraint. An unset flag reads as true.
 * Writes go through the shared base, and the class is open for subclassing.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.hibernate.DurationMinMaxConstraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

open class ConstraintInclusiveItem(project: Project?,
                                             attribute: EntityAttributePsi?,
                                             constraint: Constraint) : ConstraintAttributeItem<DurationMinMaxConstraint, Boolean>(project,
    attribute,
    constraint), BooleanTableItem {

    /**
     * Null is stored unchanged, and reads then report true.
     */
    override fun setValueToConstraint(constraint: DurationMinMaxConstraint, value: Boolean?) {
        constraint.inclusive = value
    }

    override fun getDefaultValue(): Boolean {
        return true
    }

    override fun getName(): String {
        return "Inclusive"
    }

    /**
     * For example, inclusive = null returns true, and inclusive = false returns false.
     */
    override fun getConstraintValue(constraint: DurationMinMaxConstraint): Boolean? {
        return constraint.inclusive ?: defaultValue
    }
}
