// Stand-in for the IntelliJ Platform's NavigatableWithText: a navigatable that names where it leads.
package com.intellij.pom;

public interface NavigatableWithText extends Navigatable {
    String getNavigateActionText(boolean focusEditor);
}
