/*
 * Shows the integer part of a DigitsConstraint as a nullable integer table row labeled Integer;
 * the two overrides give the ConstraintAttributeItem base its read through getInteger and its
 * write through setInteger.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.DigitsConstraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.intellij.openapi.project.Project

class ConstraintIntegerItem(project: Project?, attribute: EntityAttributePsi?, constraint: Constraint) :
    ConstraintAttributeItem<DigitsConstraint, Int?>(project, attribute, constraint), NumberTableItem.IntegerTableItem {

    /**
     * A null cell value goes to setInteger unchanged, and this override does no range or sign
     * check.
     */
    override fun setValueToConstraint(constraint: DigitsConstraint, value: Int?) = constraint.setInteger(value)

    override fun getConstraintValue(constraint: DigitsConstraint): Int? = constraint.getInteger()

    override fun getName() = "Integer"
}
