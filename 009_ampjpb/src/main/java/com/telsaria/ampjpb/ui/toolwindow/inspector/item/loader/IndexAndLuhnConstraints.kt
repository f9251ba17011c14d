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
 * ignore-non-digit setting. Each item reads b.position when it is built.
 */
internal class IndexAndLuhnConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    override fun invoke(b: ConstraintBuilder) {
        // Start precedes end so the range bounds appear in reading order; reordering these calls
        // reorders the rows.
        b.add(StartIndexItem(project, attribute, b.position))
        b.add(EndIndexItem(project, attribute, b.position))
        b.add(ConstraintCheckDigitIndexItem(project, attribute, b.position))
        // This Luhn-specific item is added last, after the three index rows.
        b.add(LuhnConstraintIgnoreNonDigitCharactersItem(project, attribute, b.position))
    }
}
