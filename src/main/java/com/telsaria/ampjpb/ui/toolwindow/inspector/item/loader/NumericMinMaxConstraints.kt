/*
 * Adds a single ConstraintMinMaxItem for the attribute, placed at whatever builder.position holds
 * when invoke runs.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintBuilder
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintMinMaxItem
import com.intellij.openapi.project.Project

/**
 * Same body as NumericMinMaxRangeConstraints, so the two loaders add the same item.
 */
internal class NumericMinMaxConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(builder: ConstraintBuilder) {
        // A single item at builder.position covers both bounds.
        builder.add(ConstraintMinMaxItem(project, attribute, builder.position))
    }
}
