/*
 * Shows the single Long value of a MinMaxConstraint as a table row; the constraint's getValue and
 * setValue carry the number in both directions.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.MinMaxConstraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.intellij.openapi.project.Project

class ConstraintMinMaxItem(project: Project?, attribute: EntityAttributePsi?, constraint: Constraint) :
    ConstraintAttributeItem<MinMaxConstraint, Long?>(project, attribute, constraint), NumberTableItem.LongTableItem {

    override fun setValueToConstraint(constraint: MinMaxConstraint, value: Long?) = constraint.setValue(value)

    override fun getConstraintValue(constraint: MinMaxConstraint): Long? = constraint.getValue()

    /**
     * The label comes from the constraint's own name rather than a fixed string, so each
     * MinMaxConstraint row is titled after its constraint.
     */
    override fun getName(): String = constraint.name
}
