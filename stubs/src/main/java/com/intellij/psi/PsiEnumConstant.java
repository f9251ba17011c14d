// Stand-in for the IntelliJ Platform's PsiEnumConstant: a constant of a Java enum.
package com.intellij.psi;

public interface PsiEnumConstant extends PsiField, PsiCall {
    PsiEnumConstantInitializer getInitializingClass();
}
