// Stand-in for the IntelliJ Platform's Annotator: adds highlighting and messages to elements.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

public interface Annotator {
    void annotate(PsiElement element, AnnotationHolder holder);
}
