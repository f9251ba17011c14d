// Stand-in for the IntelliJ Platform's PsiMethodMember.
package com.intellij.codeInsight.generation;

import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiSubstitutor;

public class PsiMethodMember extends PsiElementClassMember<PsiMethod> {
    public PsiMethodMember(PsiMethod method) {
        this(method, PsiSubstitutor.EMPTY);
    }

    public PsiMethodMember(com.intellij.psi.infos.CandidateInfo info) {
        this((PsiMethod) info.getElement(), info.getSubstitutor());
    }

    public PsiMethodMember(PsiMethod method, PsiSubstitutor substitutor) {
        super(method, substitutor);
    }
}
