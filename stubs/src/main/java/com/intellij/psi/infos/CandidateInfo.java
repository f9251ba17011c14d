// Stand-in for the IntelliJ Platform's CandidateInfo: a found element with its substitutor.
package com.intellij.psi.infos;

import com.intellij.psi.JavaResolveResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiSubstitutor;

public class CandidateInfo implements JavaResolveResult {
    private final PsiElement element;
    private final PsiSubstitutor substitutor;

    public CandidateInfo(PsiElement element, PsiSubstitutor substitutor) {
        this.element = element;
        this.substitutor = substitutor;
    }

    @Override
    public PsiElement getElement() {
        return element;
    }

    @Override
    public PsiSubstitutor getSubstitutor() {
        return substitutor;
    }

    @Override
    public boolean isValidResult() {
        // Tests only for an element; IntelliJ also checks accessibility and static context.
        return element != null;
    }
}
