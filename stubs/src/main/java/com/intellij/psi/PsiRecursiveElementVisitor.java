// Stand-in for the IntelliJ Platform's PsiRecursiveElementVisitor.
package com.intellij.psi;

public abstract class PsiRecursiveElementVisitor extends PsiRecursiveElementWalkingVisitor {
}
