/*
 * Exposes the end index of a LuhnCheckConstraint as an integer table item. getConstraintValue
 * reads constraint.endIndex, and setValueToConstraint writes an Int? back, passing null through
 * unchanged; getName gives the label and getDefaultValue the fallback.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.hibernate.LuhnCheckConstraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.intellij.openapi.project.Project

class EndIndexItem(
        project: Project?,
        attribute: EntityAttributePsi?,
        constraint: Constraint
) : ConstraintAttributeItem<LuhnCheckConstraint, Int>(project, attribute, constraint),
        NumberTableItem.IntegerTableItem {

    override fun setValueToConstraint(constraint: LuhnCheckConstraint, value: Int?) {
        constraint.endIndex = value
    }

    override fun getConstraintValue(constraint: LuhnCheckConstraint): Int? =
            constraint.endIndex

    override fun getName() = "End index"

    /**
     * Int.MAX_VALUE pairs with StartIndexItem's default of 0, so the two defaults together cover
     * every possible index.
     */
    override fun getDefaultValue(): Int = Int.MAX_VALUE
}
