package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintBuilder
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintCurrencyItem
import com.intellij.openapi.project.Project

/**
 * Adds a single currency row for the attribute at the builder's current position.
 */
internal class CurrencyConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(builder: ConstraintBuilder) {
        // The item takes builder.position at construction, so it lands wherever the builder stands when
        // invoked.
        builder.add(ConstraintCurrencyItem(project, attribute, builder.position))
    }
}
