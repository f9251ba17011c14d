// Stand-in for the IntelliJ Platform's PsiIdentifier: a Java identifier token.
package com.intellij.psi;

public interface PsiIdentifier extends PsiJavaToken {
}
