/*
 * Credit-card-number constraint that adds one optional flag, ignoreNonDigitCharacters, to the base
 * Constraint's copying, parameter text and property ids.
 */
package com.telsaria.ampjpb.model.constraint.hibernate

import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.IgnoreNonDigitConstraint

class CreditCardNumberConstraint(name: String, enabled: Boolean = false) : Constraint(name, enabled),
                                                                           IgnoreNonDigitConstraint {

    override var ignoreNonDigitCharacters: Boolean? = null

    override fun copyFrom(other: Constraint?) {
        super.copyFrom(other)
        // A null or differently typed source sets the flag to null instead of keeping the current
        // value.
        ignoreNonDigitCharacters = (other as? CreditCardNumberConstraint)?.ignoreNonDigitCharacters
    }

    override fun appendParams(sb: StringBuilder) {
        super.appendParams(sb)

        // A null flag adds no text, while true adds ", ignoreNonDigitCharacters = true" after the
        // base parameters.
        ignoreNonDigitCharacters?.let { sb.append(", ignoreNonDigitCharacters = $it") }
    }

    override fun getPropertyIds(): MutableList<String> {
        return (super.getPropertyIds() + "ignoreNonDigitCharacters").toMutableList()
    }
}
