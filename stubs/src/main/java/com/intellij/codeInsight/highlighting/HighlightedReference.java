// Stand-in for the IntelliJ Platform's HighlightedReference: a reference the editor highlights as such.
package com.intellij.codeInsight.highlighting;

import com.intellij.psi.PsiReference;

public interface HighlightedReference extends PsiReference {
}
