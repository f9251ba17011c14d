// Stand-in for the IntelliJ Platform's GenerateEqualsHelper: the equals and hashCode signatures.
package com.intellij.codeInsight.generation;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.MethodSignature;
import com.intellij.psi.util.MethodSignatureUtil;

public class GenerateEqualsHelper {
    public static MethodSignature getEqualsSignature(Project project, GlobalSearchScope scope) {
        PsiType object = PsiType.getTypeByName("java.lang.Object", project, scope);
        return MethodSignatureUtil.createMethodSignature("equals", new PsiType[]{object}, PsiTypeParameter.EMPTY_ARRAY, PsiSubstitutor.EMPTY);
    }

    public static MethodSignature getHashCodeSignature() {
        return MethodSignatureUtil.createMethodSignature("hashCode", PsiType.EMPTY_ARRAY, PsiTypeParameter.EMPTY_ARRAY, PsiSubstitutor.EMPTY);
    }
}
