package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintBuilder
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintFractionItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintIntegerItem
import com.intellij.openapi.project.Project

/**
 * Adds the integer-digits row followed by the fraction-digits row.
 */
internal class IntegerAndFractionConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(b: ConstraintBuilder) {
        // The integer item is built first, so it takes the earlier position and the fraction item
        // follows it.
        b.add(ConstraintIntegerItem(project, attribute, b.position))
        b.add(ConstraintFractionItem(project, attribute, b.position))
    }
}
