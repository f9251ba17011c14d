/*
 * A row that edits checkDigitIndex, an integer, on a LuhnCheckConstraint. It uses the shared base
 * to choose between the model's constraint and the detached one.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.hibernate.LuhnCheckConstraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.intellij.openapi.project.Project

class ConstraintCheckDigitIndexItem(project: Project?,
                                    attribute: EntityAttributePsi?,
                                    constraint: Constraint) : ConstraintAttributeItem<LuhnCheckConstraint,
                                                                                              Int>(project,
    attribute,
    constraint),
                                                                                                  NumberTableItem.IntegerTableItem {

    /**
     * A null value is stored as is, which clears the index.
     */
    override fun setValueToConstraint(constraint: LuhnCheckConstraint, value: Int?) {
        constraint.checkDigitIndex = value
    }

    override fun getName(): String {
        return "Check digit index"
    }

    override fun getConstraintValue(constraint: LuhnCheckConstraint): Int? {
        return constraint.checkDigitIndex
    }

    /**
     * Returns -1 as the default. getConstraintValue returns the raw field, so a null index reads
     * as null rather than -1.
     */
    override fun getDefaultValue(): Int {
        return -1
    }
}
