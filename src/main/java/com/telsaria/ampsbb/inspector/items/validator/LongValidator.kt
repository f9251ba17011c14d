/*
 * Checks inspector input as a Long, returning an error message, or null when the value is
 * acceptable.
 */
package com.telsaria.ampsbb.inspector.items.validator

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.SdValidator
import org.apache.commons.lang3.StringUtils

class LongValidator(val onlyPositive: Boolean = false, val required: Boolean = false) : SdValidator {

    override fun validatePropertyValue(value: Any?): String? {
        val stringValue = value?.toString()
        // Null, empty or whitespace-only input counts as blank, and it is an error only when
        // required is set.
        if (!StringUtils.isNotBlank(stringValue)) {
            return if (required) "Value is required" else null
        }

        try {
            val longVal = stringValue?.toLong()
            // For example, "-5" fails when onlyPositive is set, while "0" passes. "1.5" or too
            // many digits throw and are reported as invalid.
            if (onlyPositive && longVal != null && longVal < 0)
                return "Only positive values allowed"
        } catch (e: NumberFormatException) {
            return "Invalid number value"
        }

        return null
    }

}
