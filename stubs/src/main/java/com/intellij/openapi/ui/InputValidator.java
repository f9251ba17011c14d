// Stand-in for the IntelliJ Platform's InputValidator: checks the text typed into an input box.
package com.intellij.openapi.ui;

public interface InputValidator {
    boolean checkInput(String inputString);

    boolean canClose(String inputString);
}
