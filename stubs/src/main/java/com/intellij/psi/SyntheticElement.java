// Stand-in for the IntelliJ Platform's SyntheticElement: an element that is not in any file.
package com.intellij.psi;

public interface SyntheticElement extends PsiElement {
}
