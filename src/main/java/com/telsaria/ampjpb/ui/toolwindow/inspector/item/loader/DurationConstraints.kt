package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintBuilder
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintInclusiveItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.DaysDurationItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.HoursDurationItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.MillisDurationItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.MinutesDurationItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.NanosDurationItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.SecondsDurationItem
import com.intellij.openapi.project.Project

/**
 * Fills a ConstraintBuilder with one row per duration unit, largest to smallest, then the
 * inclusive flag. Each item reads builder.position when it is built, so rows stay in the order of the
 * add calls.
 */
internal class DurationConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(builder: ConstraintBuilder) {
        // Reordering these calls changes the order the rows appear in, since each takes the
        // builder's position at construction.
        builder.add(DaysDurationItem(project, attribute, builder.position))
        builder.add(HoursDurationItem(project, attribute, builder.position))
        builder.add(MinutesDurationItem(project, attribute, builder.position))
        builder.add(SecondsDurationItem(project, attribute, builder.position))
        builder.add(MillisDurationItem(project, attribute, builder.position))
        builder.add(NanosDurationItem(project, attribute, builder.position))
        builder.add(ConstraintInclusiveItem(project, attribute, builder.position))
    }
}
