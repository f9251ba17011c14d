/*
 * Adds one regular-expression item for the attribute to a ConstraintBuilder, built at the
 * builder's current position.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintBuilder
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintRegexpItem
import com.intellij.openapi.project.Project

internal class RegexpConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(builder: ConstraintBuilder) {
        // Position is read before the add, so the item lands after any rows added earlier on this
        // builder.
        builder.add(ConstraintRegexpItem(project, attribute, builder.position))
    }
}
