/*
 * Extends the not-empty validator with a keyword check; the error message and the component are
 * passed to the base class.
 */
package com.telsaria.ampjpb.ui.validation

import com.telsaria.ampintellij.ui.validation.AbstractNotEmptyStringValidator
import javax.swing.JComponent

/**
 * Rejects a name that is a reserved keyword of the language [checker] stands for; without a checker
 * (the language has none) every name passes.
 */
class ReservedKeywordValidator(
    errorMessage: String,
    component: JComponent,
    private val checker: ReservedKeywordChecker?
) : AbstractNotEmptyStringValidator(errorMessage, component) {

    /**
     * Receives the value being checked. A true result means valid, so a word the checker reports
     * as reserved fails.
     */
    override fun isValidNotEmptyValue(value: String): Boolean =
        checker == null || !checker.isReservedKeyword(value)
}
