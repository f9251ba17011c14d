/*
 * A property-table row that edits one nullable Long field of a DurationMinMaxConstraint. The field
 * is reached through a property reference that each subclass supplies, so reads and writes share
 * one accessor. The base class decides which constraint object that accessor runs on. The row
 * label comes from the constructor.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.hibernate.DurationMinMaxConstraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.intellij.openapi.project.Project
import kotlin.reflect.KMutableProperty1

abstract class AbstractDurationItem(project: Project,
                                    attribute: EntityAttributePsi,
                                    constraint: Constraint,
                                    private val itemName: String
) : ConstraintAttributeItem<DurationMinMaxConstraint, Long>(project,
    attribute,
    constraint), NumberTableItem.LongTableItem {

    /**
     * Both getConstraintValue and setValueToConstraint go through this reference, so each subclass
     * edits exactly one property.
     */
    abstract val property: KMutableProperty1<DurationMinMaxConstraint, Long?>

    override fun setValueToConstraint(constraint: DurationMinMaxConstraint, value: Long?) {
        property.set(constraint, value)
    }

    override fun getConstraintValue(constraint: DurationMinMaxConstraint): Long? {
        return property.get(constraint)
    }

    /**
     * Returns 0, but getConstraintValue does not fall back to it, so an unset property still reads
     * as null.
     */
    override fun getDefaultValue(): Long {
        return 0
    }

    override fun getName(): String {
        return itemName
    }
}
