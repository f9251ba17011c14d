/*
 * Edits the days part of a DurationMinMaxConstraint under the label Days; AbstractDurationItem
 * does the work, and this class only names the property.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.hibernate.DurationMinMaxConstraint
import com.intellij.openapi.project.Project
import kotlin.reflect.KMutableProperty1

class DaysDurationItem(project: Project, attribute: EntityAttributePsi, constraint: Constraint) :
    AbstractDurationItem(project, attribute, constraint, "Days") {

    /**
     * The property reference lets the base get and set days on the constraint it holds.
     */
    override val property: KMutableProperty1<DurationMinMaxConstraint, Long?> = DurationMinMaxConstraint::days
}
