/*
 * A single-method contract that checks a value and returns a ValidationInfo.
 */
package com.telsaria.ampintellij.ui.validation;

import com.intellij.openapi.ui.ValidationInfo;

public interface ValueModelValidator {
    ValidationInfo validate(Object value);
}
