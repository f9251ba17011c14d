// Stand-in for the IntelliJ Platform's VariableKind.
package com.intellij.psi.codeStyle;

public enum VariableKind {
    FIELD, STATIC_FIELD, STATIC_FINAL_FIELD, PARAMETER, LOCAL_VARIABLE
}
