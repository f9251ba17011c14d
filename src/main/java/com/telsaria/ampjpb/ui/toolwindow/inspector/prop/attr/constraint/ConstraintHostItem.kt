/*
 * A text row for the host field of a UrlConstraint. It implements no number or boolean table
 * interface, and the shared base decides which constraint instance it edits.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.hibernate.UrlConstraint
import com.intellij.openapi.project.Project

class ConstraintHostItem(project: Project?,
                                    attribute: EntityAttributePsi?,
                                    constraint: Constraint) : ConstraintAttributeItem<UrlConstraint, String>(project,
    attribute,
    constraint) {

    /**
     * Null is stored unchanged, and an unset host reads back as null.
     */
    override fun setValueToConstraint(constraint: UrlConstraint, value: String?) {
        constraint.host = value
    }

    override fun getName(): String {
        return "Host"
    }

    override fun getConstraintValue(constraint: UrlConstraint): String? {
        return constraint.host
    }

}
