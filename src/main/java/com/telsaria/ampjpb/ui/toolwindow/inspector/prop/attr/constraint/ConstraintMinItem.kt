/*
 * Shows the min bound of a SizeConstraint as a nullable integer row labeled Min; the overrides
 * give the ConstraintAttributeItem base its read through getMin and its write through setMin.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.SizeConstraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.intellij.openapi.project.Project

class ConstraintMinItem(project: Project?, attribute: EntityAttributePsi?, constraint: Constraint) :
    ConstraintAttributeItem<SizeConstraint, Int?>(project, attribute, constraint), NumberTableItem.IntegerTableItem {

    /**
     * A null value reaches setMin unchanged, and this override does no check against the max
     * bound.
     */
    override fun setValueToConstraint(constraint: SizeConstraint, value: Int?) = constraint.setMin(value)

    override fun getConstraintValue(constraint: SizeConstraint): Int? = constraint.getMin()

    override fun getName() = "Min"
}
