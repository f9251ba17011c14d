// Stand-in for the IntelliJ Platform's PsiKeyword: a Java keyword token.
package com.intellij.psi;

public interface PsiKeyword extends PsiJavaToken {
}
