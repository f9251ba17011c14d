// Stand-in for the IntelliJ Platform's PsiElementClassMember: a class member backed by a PSI member.
package com.intellij.codeInsight.generation;

import com.intellij.psi.PsiDocCommentOwner;
import com.intellij.psi.PsiSubstitutor;

public abstract class PsiElementClassMember<T extends PsiDocCommentOwner> implements ClassMember {
    private final T element;
    private final PsiSubstitutor substitutor;

    protected PsiElementClassMember(T element, PsiSubstitutor substitutor) {
        this.element = element;
        this.substitutor = substitutor;
    }

    public T getElement() {
        return element;
    }

    public PsiSubstitutor getSubstitutor() {
        return substitutor;
    }

    @Override
    public String getText() {
        // Only the bare name here; the IntelliJ Platform's text for a method also lists its
        // parameters.
        return element.getName();
    }
}
