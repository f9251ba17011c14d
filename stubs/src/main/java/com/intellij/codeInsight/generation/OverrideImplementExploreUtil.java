// Stand-in for the IntelliJ Platform's OverrideImplementExploreUtil: the methods a class can override or must implement.
package com.intellij.codeInsight.generation;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.infos.CandidateInfo;
import com.intellij.psi.impl.source.ClassMembers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class OverrideImplementExploreUtil {
    private OverrideImplementExploreUtil() {
    }

    /** Methods of the supertypes the class does not define itself (only abstract ones when toImplement). */
    public static Collection<CandidateInfo> getMethodsToOverrideImplement(PsiClass aClass, boolean toImplement) {
        List<CandidateInfo> result = new ArrayList<>();
        List<PsiClass> hierarchy = ClassMembers.hierarchy(aClass);
        for (PsiClass superClass : hierarchy.subList(1, hierarchy.size())) {
            for (PsiMethod method : superClass.getMethods()) {
                if (method.isConstructor() || method.hasModifierProperty(PsiModifier.STATIC) || method.hasModifierProperty(PsiModifier.PRIVATE)
                        || method.hasModifierProperty(PsiModifier.FINAL)) continue;
                if (toImplement && !method.hasModifierProperty(PsiModifier.ABSTRACT)) continue;
                if (aClass.findMethodBySignature(method, false) != null) continue;
                if (result.stream().anyMatch(c -> ClassMembers.sameSignature((PsiMethod) c.getElement(), method))) continue;
                // Every candidate gets the empty substitutor here. In the IntelliJ Platform a
                // candidate carries its superclass's substitutor.
                result.add(new CandidateInfo(method, com.intellij.psi.PsiSubstitutor.EMPTY));
            }
        }
        return result;
    }
}
