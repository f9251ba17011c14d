// Stand-in for the IntelliJ Platform's OuterLanguageElement: a span of a data-language tree that belongs to the template language.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

/** In this stand-in an outer element is a leaf, its own syntax tree node. */
public interface OuterLanguageElement extends PsiElement, ASTNode {
}
