/*
 * Fills a ConstraintBuilder with six duration-unit items, days down to nanos, then an inclusive
 * item, all bound to the same project and attribute. The class is itself a (ConstraintBuilder) ->
 * Unit, so a caller can hold it as a plain function and invoke it with a builder. It keeps no
 * state between calls.
 */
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
 * Adds the same seven items, in the same order, as DurationConstraints; changing one list does not
 * change the other.
 */
internal class DurationAndInclusiveConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(builder: ConstraintBuilder) {
        // Each item is built with the current builder.position before it is added, so the call order
        // sets the row order.
        builder.add(DaysDurationItem(project, attribute, builder.position))
        builder.add(HoursDurationItem(project, attribute, builder.position))
        builder.add(MinutesDurationItem(project, attribute, builder.position))
        builder.add(SecondsDurationItem(project, attribute, builder.position))
        builder.add(MillisDurationItem(project, attribute, builder.position))
        builder.add(NanosDurationItem(project, attribute, builder.position))
        // Added last, so it reads builder.position only after all six duration adds have returned.
        builder.add(ConstraintInclusiveItem(project, attribute, builder.position))
    }
}
