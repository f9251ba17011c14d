/*
 * Shows the min bound of a RangeConstraint as a nullable Long row labeled Min; the Long type
 * matches the LongTableItem interface, and the overrides read and write the min property directly.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.hibernate.RangeConstraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.intellij.openapi.project.Project

class ConstraintMinLongItem(project: Project?, attribute: EntityAttributePsi?, constraint: Constraint) :
    ConstraintAttributeItem<RangeConstraint, Long?>(project, attribute, constraint), NumberTableItem.LongTableItem {

    override fun setValueToConstraint(constraint: RangeConstraint, value: Long?) {
        // Null is assigned as is, and this setter does no comparison with the constraint's max.
        constraint.min = value
    }
    override fun getConstraintValue(constraint: RangeConstraint): Long? = constraint.min

    override fun getName() = "Min"
}
