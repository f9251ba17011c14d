/*
 * Shows the protocol of a UrlConstraint as a nullable string row labeled Protocol; the overrides
 * read and write the constraint's protocol property for the ConstraintAttributeItem base.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.hibernate.UrlConstraint
import com.intellij.openapi.project.Project

class ConstraintProtocolItem(project: Project?, attribute: EntityAttributePsi?, constraint: Constraint) :
    ConstraintAttributeItem<UrlConstraint, String?>(project, attribute, constraint) {

    override fun setValueToConstraint(constraint: UrlConstraint, value: String?) {
        // The string is stored exactly as given, with null included and no trimming or format
        // check.
        constraint.protocol = value
    }
    override fun getConstraintValue(constraint: UrlConstraint): String? = constraint.protocol

    override fun getName() = "Protocol"
}
