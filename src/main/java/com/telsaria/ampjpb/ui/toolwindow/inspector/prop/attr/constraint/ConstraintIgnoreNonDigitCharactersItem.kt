/*
 * A boolean row for ignoreNonDigitCharacters on an IgnoreNonDigitConstraint. Unlike the numeric
 * rows, its getter falls back to the default, so the table always shows a value. The class is open
 * for subclassing.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.IgnoreNonDigitConstraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

open class ConstraintIgnoreNonDigitCharactersItem(project: Project?,
                                             attribute: EntityAttributePsi?,
                                             constraint: Constraint) : ConstraintAttributeItem<IgnoreNonDigitConstraint, Boolean>(project,
    attribute,
    constraint), BooleanTableItem {

    /**
     * Null is stored unchanged, even though reads then report false.
     */
    override fun setValueToConstraint(constraint: IgnoreNonDigitConstraint, value: Boolean?) {
        constraint.ignoreNonDigitCharacters = value
    }

    override fun getDefaultValue(): Boolean {
        return false
    }

    override fun getName(): String {
        return "Ignore non digit characters"
    }

    /**
     * For example, a null field reads as false, because defaultValue here is getDefaultValue().
     */
    override fun getConstraintValue(constraint: IgnoreNonDigitConstraint): Boolean? {
        return constraint.ignoreNonDigitCharacters ?: defaultValue
    }
}
