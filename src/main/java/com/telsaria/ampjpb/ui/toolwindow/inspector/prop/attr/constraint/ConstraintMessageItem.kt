/*
 * Shows any constraint's message text as a nullable string row labeled Message. Because it is
 * typed on the base Constraint, it needs no constraint subtype, unlike the numeric items.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.intellij.openapi.project.Project

class ConstraintMessageItem(project: Project?, attribute: EntityAttributePsi?, constraint: Constraint) :
    ConstraintAttributeItem<Constraint, String?>(project, attribute, constraint) {

    /**
     * A null or empty string goes to setMessage without any trimming or checks here.
     */
    override fun setValueToConstraint(constraint: Constraint, value: String?) = constraint.setMessage(value)

    override fun getConstraintValue(constraint: Constraint): String? = constraint.getMessage()

    override fun getName() = "Message"
}
