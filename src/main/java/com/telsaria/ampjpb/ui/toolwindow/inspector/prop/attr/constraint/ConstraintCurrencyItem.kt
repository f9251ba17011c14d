/*
 * An option row that picks the currencyUnit of a CurrencyConstraint from every CurrencyUnit
 * constant. It reads and writes through the shared base.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.hibernate.CurrencyConstraint
import com.telsaria.ampjpb.model.constraint.hibernate.CurrencyUnit
import com.intellij.openapi.project.Project

class ConstraintCurrencyItem(project: Project, attribute: EntityAttributePsi, constraint: Constraint)
    : ConstraintAttributeItem<CurrencyConstraint, CurrencyUnit>(project, attribute, constraint), OptionsTableItem<CurrencyUnit> {

    /**
     * values() keeps declaration order, and LinkedHashSet preserves it, so the options appear in
     * the order the enum declares them.
     */
    override fun getOptions() = LinkedHashSet(CurrencyUnit.values().toMutableList())

    /**
     * Null clears the unit. No default is defined here, so an unset unit reads as null.
     */
    override fun setValueToConstraint(constraint: CurrencyConstraint, value: CurrencyUnit?) {
        constraint.currencyUnit = value
    }

    override fun getName() = "Unit"

    override fun getConstraintValue(constraint: CurrencyConstraint): CurrencyUnit? {
        return constraint.currencyUnit
    }

}
