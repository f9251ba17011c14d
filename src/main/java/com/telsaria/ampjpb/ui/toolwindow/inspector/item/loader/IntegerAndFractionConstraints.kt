/*
 * Adds an integer item and then a fraction item for one attribute to a ConstraintBuilder, passing
 * each the builder.position read just before its own add.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintBuilder
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintFractionItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintIntegerItem
import com.intellij.openapi.project.Project

internal class IntegerAndFractionConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(builder: ConstraintBuilder) {
        builder.add(ConstraintIntegerItem(project, attribute, builder.position))
        // Built after the integer add has returned, so it sees whatever position that add left
        // behind.
        builder.add(ConstraintFractionItem(project, attribute, builder.position))
    }
}
