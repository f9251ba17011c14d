/*
 * Models a currency constraint whose only own parameter is a nullable currency unit, copied from
 * other currency constraints and rendered next to the inherited parameters.
 */
package com.telsaria.ampjpb.model.constraint.hibernate

import com.telsaria.ampjpb.model.constraint.Constraint

class CurrencyConstraint(name: String, enabled: Boolean = false) : Constraint(name, enabled){

    var currencyUnit: CurrencyUnit? = null

    override fun copyFrom(other: Constraint?) {
        super.copyFrom(other)

        // A null source or one of another type sets the unit to null rather than keeping the
        // current value.
        currencyUnit = (other as? CurrencyConstraint)?.currencyUnit
    }

    override fun appendParams(sb: StringBuilder) {
        super.appendParams(sb)

        // Rendered as "value", matching the property id below, not the field name.
        currencyUnit?.let { sb.append(", value = $it") }
    }

    override fun getPropertyIds(): MutableList<String> {
        return (super.getPropertyIds() + "value").toMutableList()
    }
}
