package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintBuilder
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintMinMaxItem
import com.intellij.openapi.project.Project

/**
 * Adds one combined min-max row rather than separate min and max rows.
 */
internal class NumericMinMaxConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(b: ConstraintBuilder) {
        // A single item at b.position covers both bounds.
        b.add(ConstraintMinMaxItem(project, attribute, b.position))
    }
}
