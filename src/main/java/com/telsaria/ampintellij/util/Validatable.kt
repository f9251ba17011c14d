package com.telsaria.ampintellij.util

import com.intellij.openapi.ui.ValidationInfo

/**
 * Object with complex validation
 *
 * Complex validation finds all invalid items inside the object and returns them
 */
interface Validatable {

    /**
     * Returns every problem found rather than stopping at the first; empty means valid.
     */
    fun validateAll(): List<ValidationInfo>

}
