package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintBuilder
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintCheckDigitIndexItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.EndIndexItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.LuhnConstraintIgnoreNonDigitCharactersItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.StartIndexItem
import com.intellij.openapi.project.Project

/**
 * Adds four rows in order: start index, end index, check digit index, then the Luhn
 * ignore-non-digit setting. Each item reads builder.position when it is built.
 */
internal class IndexAndLuhnConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(builder: ConstraintBuilder) {
        // Start precedes end so the range bounds appear in reading order; reordering these calls
        // reorders the rows.
        builder.add(StartIndexItem(project, attribute, builder.position))
        builder.add(EndIndexItem(project, attribute, builder.position))
        builder.add(ConstraintCheckDigitIndexItem(project, attribute, builder.position))
        // This Luhn-specific item is added last, after the three index rows.
        builder.add(LuhnConstraintIgnoreNonDigitCharactersItem(project, attribute, builder.position))
    }
}
