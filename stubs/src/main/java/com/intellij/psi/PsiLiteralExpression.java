// Stand-in for the IntelliJ Platform's PsiLiteralExpression: a Java literal (string, number, boolean, char, null).
package com.intellij.psi;

public interface PsiLiteralExpression extends PsiLiteralValue, PsiExpression {
    default boolean isTextBlock() {
        return getText().startsWith("\"\"\"");
    }
}
