// Stand-in for the IntelliJ Platform's PsiQualifiedNamedElement: an element with a fully qualified name.
package com.intellij.psi;

public interface PsiQualifiedNamedElement extends PsiNamedElement {
    String getQualifiedName();
}
