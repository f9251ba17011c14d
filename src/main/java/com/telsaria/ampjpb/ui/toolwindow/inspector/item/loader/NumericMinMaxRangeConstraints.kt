/*
 * Adds one ConstraintMinMaxItem for the attribute to the given builder, built with the
 * builder.position current at the call.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintBuilder
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintMinMaxItem
import com.intellij.openapi.project.Project

internal class NumericMinMaxRangeConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(builder: ConstraintBuilder) {
        // This single add is the whole body, matching NumericMinMaxConstraints line for line.
        builder.add(ConstraintMinMaxItem(project, attribute, builder.position))
    }
}
