// Stand-in for the IntelliJ Platform's InputValidatorEx: an InputValidator that explains a rejected input.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.Nullable;

public interface InputValidatorEx extends InputValidator {
    @Nullable String getErrorText(String inputString);

    @Override
    default boolean checkInput(String inputString) { return getErrorText(inputString) == null; }

    @Override
    default boolean canClose(String inputString) { return checkInput(inputString); }
}
