// Stand-in for the IntelliJ Platform's PsiJavaCodeReferenceCodeFragment: a class or package name written as text.
package com.intellij.psi;

public interface PsiJavaCodeReferenceCodeFragment extends JavaCodeFragment {
    PsiJavaCodeReferenceElement getReferenceElement();

    boolean isClassesAccepted();
}
