/*
 * Binds the hours field of a DurationMinMaxConstraint to a duration item, handing the label
 * "Hours" to AbstractDurationItem.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.hibernate.DurationMinMaxConstraint
import com.intellij.openapi.project.Project
import kotlin.reflect.KMutableProperty1

class HoursDurationItem(
    project: Project,
    attribute: EntityAttributePsi,
    constraint: Constraint
) : AbstractDurationItem(project, attribute, constraint, "Hours") {
    /**
     * A mutable reference to a nullable Long field; the label and this reference are all that set
     * the duration items apart.
     */
    override val property: KMutableProperty1<DurationMinMaxConstraint, Long?> =
        DurationMinMaxConstraint::hours
}
