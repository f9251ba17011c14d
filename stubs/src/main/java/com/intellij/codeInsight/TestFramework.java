// Stand-in for the IntelliJ Platform's TestFramework: recognizes test classes and methods of one framework.
package com.intellij.codeInsight;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;

public interface TestFramework {
    String getName();

    boolean isTestClass(PsiClass aClass);

    boolean isTestMethod(PsiMethod method, boolean checkAbstract);
}
