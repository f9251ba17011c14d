// Stand-in for the IntelliJ Platform's PsiFieldMember.
package com.intellij.codeInsight.generation;

import com.intellij.psi.PsiField;
import com.intellij.psi.PsiSubstitutor;

public class PsiFieldMember extends PsiElementClassMember<PsiField> {
    public PsiFieldMember(PsiField field) {
        super(field, PsiSubstitutor.EMPTY);
    }
}
