// Stand-in for the IntelliJ Platform's CompletionElement: a declaration a completion scope walk found.
package com.intellij.codeInsight.completion.scope;

import com.intellij.psi.PsiSubstitutor;

public class CompletionElement {
    private final Object element;
    private final PsiSubstitutor substitutor;

    public CompletionElement(Object element, PsiSubstitutor substitutor) {
        this.element = element;
        this.substitutor = substitutor;
    }

    public Object getElement() {
        return element;
    }

    public PsiSubstitutor getSubstitutor() {
        return substitutor;
    }
}
