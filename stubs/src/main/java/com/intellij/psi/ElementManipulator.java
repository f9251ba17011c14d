// Stand-in for the IntelliJ Platform's ElementManipulator: changes part of an element's text.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public interface ElementManipulator<T extends PsiElement> {
    T handleContentChange(T element, TextRange range, String newContent);

    default T handleContentChange(T element, String newContent) {
        return handleContentChange(element, getRangeInElement(element), newContent);
    }

    TextRange getRangeInElement(T element);
}
