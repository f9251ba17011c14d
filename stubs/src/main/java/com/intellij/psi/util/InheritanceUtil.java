// Stand-in for the IntelliJ Platform's InheritanceUtil: whether a class extends another, and its supertypes.
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiType;
import com.intellij.psi.impl.source.ClassMembers;
import com.intellij.util.Processor;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class InheritanceUtil {
    private InheritanceUtil() {
    }

    /** The class itself or one of its supertypes has that name. */
    public static boolean isInheritor(PsiClass candidateClass, String baseClassName) {
        return isInheritor(candidateClass, false, baseClassName);
    }

    public static boolean isInheritor(PsiClass candidateClass, boolean strict, String baseClassName) {
        if (candidateClass == null || baseClassName == null) return false;
        List<PsiClass> hierarchy = ClassMembers.hierarchy(candidateClass);
        for (PsiClass c : strict ? hierarchy.subList(1, hierarchy.size()) : hierarchy) {
            if (baseClassName.equals(c.getQualifiedName())) return true;
        }
        return false;
    }

    public static boolean isInheritor(PsiType type, String baseClassName) {
        return type instanceof PsiClassType && isInheritor(((PsiClassType) type).resolve(), false, baseClassName);
    }

    public static boolean isInheritorOrSelf(PsiClass candidateClass, PsiClass baseClass, boolean checkDeep) {
        if (candidateClass == null || baseClass == null) return false;
        return candidateClass.equals(baseClass) || candidateClass.isEquivalentTo(baseClass) || candidateClass.isInheritor(baseClass, checkDeep);
    }

    /** All supertypes of the class (without the class itself). */
    public static Set<PsiClass> getSuperClasses(PsiClass aClass) {
        List<PsiClass> hierarchy = ClassMembers.hierarchy(aClass);
        return new LinkedHashSet<>(hierarchy.subList(1, hierarchy.size()));
    }

    public static boolean processSupers(PsiClass aClass, boolean includeSelf, Processor<? super PsiClass> superProcessor) {
        if (aClass == null) return true;
        List<PsiClass> hierarchy = ClassMembers.hierarchy(aClass);
        for (PsiClass c : includeSelf ? hierarchy : hierarchy.subList(1, hierarchy.size())) {
            if (!superProcessor.process(c)) return false;
        }
        return true;
    }

    public static boolean processSuperTypes(PsiType type, boolean includeSelf, Processor<? super PsiType> processor) {
        if (includeSelf && !processor.process(type)) return false;
        for (PsiType superType : type.getSuperTypes()) {
            if (!processSuperTypes(superType, true, processor)) return false;
        }
        return true;
    }
}
