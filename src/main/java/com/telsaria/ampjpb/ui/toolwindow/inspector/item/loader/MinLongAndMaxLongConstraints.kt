/*
 * Adds a min-long item followed by a max-long item for one attribute to the builder passed to
 * invoke, each built with the builder.position current at that moment.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintBuilder
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintMaxLongItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintMinLongItem
import com.intellij.openapi.project.Project

internal class MinLongAndMaxLongConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(builder: ConstraintBuilder) {
        builder.add(ConstraintMinLongItem(project, attribute, builder.position))
        // Reads position only after the min add, so the max item follows it.
        builder.add(ConstraintMaxLongItem(project, attribute, builder.position))
    }
}
