package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintBuilder
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintFractionItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintIntegerItem
import com.intellij.openapi.project.Project

/**
 * Adds the same integer and fraction items as IntegerAndFractionConstraints, integer first.
 */
internal class IntegerAndFractionStringConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(b: ConstraintBuilder) {
        // The integer row takes the earlier position; the fraction row follows it.
        b.add(ConstraintIntegerItem(project, attribute, b.position))
        b.add(ConstraintFractionItem(project, attribute, b.position))
    }
}
