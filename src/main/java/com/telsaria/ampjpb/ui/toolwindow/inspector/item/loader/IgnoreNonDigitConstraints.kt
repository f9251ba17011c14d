package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintBuilder
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintIgnoreNonDigitCharactersItem
import com.intellij.openapi.project.Project

/**
 * Adds a single row for the ignore-non-digit-characters setting at the builder's position.
 */
internal class IgnoreNonDigitConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(builder: ConstraintBuilder) {
        // The item reads builder.position when built, so it lands after any rows already added.
        builder.add(ConstraintIgnoreNonDigitCharactersItem(project, attribute, builder.position))
    }
}
