/*
 * Holds the optional attributes of a Luhn checksum constraint: start, end and check-digit indexes
 * plus the ignoreNonDigitCharacters flag required by IgnoreNonDigitConstraint. Copying, rendering
 * and property listing each extend the base Constraint.
 */
package com.telsaria.ampjpb.model.constraint.hibernate

import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.IgnoreNonDigitConstraint

class LuhnCheckConstraint(name: String, enabled: Boolean = false) : Constraint(name, enabled),
                                                                    IgnoreNonDigitConstraint
{

    // These strings name both the rendered parameters and the annotation attributes the processor
    // reads.
    companion object{
        const val START_INDEX = "startIndex"
        const val END_INDEX = "endIndex"
        const val CHECK_DIGIT_INDEX = "checkDigitIndex"
        const val IGNORE_NON_DIGIT = "ignoreNonDigitCharacters"
    }

    // Null means undeclared, and the processor fills these from Long attributes narrowed to Int.
    var startIndex: Int? = null
    var endIndex: Int? = null
    var checkDigitIndex: Int? = null
    override var ignoreNonDigitCharacters: Boolean? = null

    override fun copyFrom(other: Constraint?) {
        super.copyFrom(other)
        // A null or non-Luhn source keeps the current field values after the base copy.
        val luhnCheckConstraint = (other as? LuhnCheckConstraint) ?: return
        startIndex = luhnCheckConstraint.startIndex
        endIndex = luhnCheckConstraint.endIndex
        checkDigitIndex = luhnCheckConstraint.checkDigitIndex
        ignoreNonDigitCharacters = luhnCheckConstraint.ignoreNonDigitCharacters
     }

    override fun appendParams(sb: StringBuilder) {
        super.appendParams(sb)

        // Nulls are skipped, e.g. startIndex = 0 and checkDigitIndex = 5 give ", startIndex = 0,
        // checkDigitIndex = 5".
        startIndex?.let { sb.append(", $START_INDEX = $it") }
        endIndex?.let { sb.append(", $END_INDEX = $it") }
        checkDigitIndex?.let { sb.append(", $CHECK_DIGIT_INDEX = $it") }
        ignoreNonDigitCharacters?.let { sb.append(", $IGNORE_NON_DIGIT = $it") }
    }

    override fun getPropertyIds(): MutableList<String> {
        // The four names are appended after the base ids in the same order appendParams renders
        // them.
        return (super.getPropertyIds() + listOf(START_INDEX, END_INDEX, CHECK_DIGIT_INDEX, IGNORE_NON_DIGIT)).toMutableList()
    }
}
