// Stand-in for the IntelliJ Platform's ContributedReferenceHost: an element whose references come from the reference contributors.
package com.intellij.psi;

public interface ContributedReferenceHost extends PsiElement {
}
