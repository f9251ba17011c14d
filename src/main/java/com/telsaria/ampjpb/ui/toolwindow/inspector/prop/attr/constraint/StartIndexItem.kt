/*
 * Exposes the start index of a LuhnCheckConstraint as an integer table item. getConstraintValue
 * reads constraint.startIndex, and setValueToConstraint writes an Int? back, passing null through
 * unchanged; getName gives the label and getDefaultValue the fallback.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.hibernate.LuhnCheckConstraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.intellij.openapi.project.Project

class StartIndexItem(
        project: Project?,
        attribute: EntityAttributePsi?,
        constraint: Constraint
) : ConstraintAttributeItem<LuhnCheckConstraint, Int>(project, attribute, constraint),
        NumberTableItem.IntegerTableItem {

    override fun setValueToConstraint(constraint: LuhnCheckConstraint, value: Int?) {
        constraint.startIndex = value
    }

    override fun getConstraintValue(constraint: LuhnCheckConstraint): Int? =
            constraint.startIndex

    override fun getName() = "Start index"

    /**
     * Zero is the lowest index, so together with EndIndexItem's Int.MAX_VALUE the defaults cover
     * every possible index.
     */
    override fun getDefaultValue(): Int = 0
}
