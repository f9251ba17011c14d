// Stand-in for the Kotlin plug-in's KtElement: any node of a Kotlin syntax tree.
package org.jetbrains.kotlin.psi;

import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;

public interface KtElement extends PsiElement, Navigatable {
    KtFile getContainingKtFile();
}
