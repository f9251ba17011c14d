/*
 * Shows the port of a UrlConstraint as a nullable integer row labeled Port; the overrides read and
 * write the constraint's port property for the ConstraintAttributeItem base.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.hibernate.UrlConstraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.intellij.openapi.project.Project

class ConstraintPortItem(project: Project?, attribute: EntityAttributePsi?, constraint: Constraint) :
    ConstraintAttributeItem<UrlConstraint, Int?>(project, attribute, constraint), NumberTableItem.IntegerTableItem {

    override fun setValueToConstraint(constraint: UrlConstraint, value: Int?) {
        // Any Int, including null, negative or out-of-range numbers, is stored as given; this
        // setter does no port-range check.
        constraint.port = value
    }
    override fun getConstraintValue(constraint: UrlConstraint): Int? = constraint.port

    override fun getName() = "Port"
}
