// Stand-in for the IntelliJ Platform's PomTargetPsiElement: a PSI element that stands for a POM target.
package com.intellij.pom;

import com.intellij.psi.PsiElement;

public interface PomTargetPsiElement extends PsiElement {
    PomTarget getTarget();
}
