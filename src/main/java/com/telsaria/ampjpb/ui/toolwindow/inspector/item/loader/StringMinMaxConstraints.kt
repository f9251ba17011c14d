/*
 * Adds a min item and then a max item for a string attribute to a ConstraintBuilder, each built
 * with the builder.position current at that moment.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintBuilder
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintMaxItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintMinItem
import com.intellij.openapi.project.Project

/**
 * Body matches MinMaxConstraints; the two lists are kept apart, so an edit to one is not seen by
 * the other.
 */
internal class StringMinMaxConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(builder: ConstraintBuilder) {
        // The min item takes builder.position first; max is built after the add and follows it.
        builder.add(ConstraintMinItem(project, attribute, builder.position))
        // Added last, so nothing from this loader follows the max item.
        builder.add(ConstraintMaxItem(project, attribute, builder.position))
    }
}
