/*
 * Specializes the ignore-non-digit-characters item for Luhn checks by overriding only its default,
 * which becomes true; all other behavior comes from ConstraintIgnoreNonDigitCharactersItem.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.intellij.openapi.project.Project

class LuhnConstraintIgnoreNonDigitCharactersItem(
        project: Project?,
        attribute: EntityAttributePsi?,
        constraint: Constraint
) : ConstraintIgnoreNonDigitCharactersItem(project, attribute, constraint) {

    override fun getDefaultValue(): Boolean = true
}
