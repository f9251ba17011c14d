/*
 * Shows the pattern of a RegexpConstraint as a nullable string row labeled Regexp, read through
 * getRegexp and written through setRegexp.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.RegexpConstraint
import com.intellij.openapi.project.Project

class ConstraintRegexpItem(project: Project?, attribute: EntityAttributePsi?, constraint: Constraint) :
    ConstraintAttributeItem<RegexpConstraint, String?>(project, attribute, constraint) {

    /**
     * The pattern text is passed on without being compiled or validated here.
     */
    override fun setValueToConstraint(constraint: RegexpConstraint, value: String?) = constraint.setRegexp(value)

    override fun getConstraintValue(constraint: RegexpConstraint): String? = constraint.getRegexp()

    override fun getName() = "Regexp"
}
