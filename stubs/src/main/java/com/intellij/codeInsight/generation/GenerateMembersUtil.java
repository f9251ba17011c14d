// Stand-in for the IntelliJ Platform's GenerateMembersUtil: inserting generated members and building accessors.
package com.intellij.codeInsight.generation;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.util.PropertyUtilBase;

import java.util.List;

public final class GenerateMembersUtil {
    private GenerateMembersUtil() {
    }

    /** Inserts the members after the class member that ends before the offset (or at the class start). */
    public static <T extends GenerationInfo> List<T> insertMembersAtOffset(PsiClass aClass, int offset, List<T> memberPrototypes) {
        PsiElement anchor = null;
        for (PsiElement child = aClass.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof PsiMember && child.getTextRange().getEndOffset() <= offset) anchor = child;
        }
        if (anchor == null) anchor = aClass.getLBrace();
        for (T info : memberPrototypes) {
            info.insert(aClass, anchor, false);
            anchor = info.getPsiMember();
        }
        return memberPrototypes;
    }

    public static PsiMethod generateSetterPrototype(PsiField field) {
        return generateSetterPrototype(field, field.getContainingClass());
    }

    public static PsiMethod generateSetterPrototype(PsiField field, PsiClass aClass) {
        return PropertyUtilBase.generateSetterPrototype(field, aClass);
    }

    public static PsiMethod generateGetterPrototype(PsiField field) {
        return PropertyUtilBase.generateGetterPrototype(field);
    }

    /** A copy of the method for the target class, with the substituted types written out: a constructor takes the
     * class's name; a method gets a body unless it is abstract. */
    public static PsiMethod substituteGenericMethod(PsiMethod method, PsiSubstitutor substitutor, PsiElement target) {
        // Modifiers, annotations, type parameters and throws clauses are dropped from the copy
        // here, while the platform's copy keeps them.
        StringBuilder text = new StringBuilder();
        if (!method.isConstructor()) text.append(substitutor.substitute(method.getReturnType()).getCanonicalText()).append(' ');
        text.append(method.isConstructor() && target instanceof PsiClass ? ((PsiClass) target).getName() : method.getName()).append('(');
        com.intellij.psi.PsiParameter[] parameters = method.getParameterList().getParameters();
        for (int i = 0; i < parameters.length; i++) {
            if (i > 0) text.append(", ");
            text.append(substitutor.substitute(parameters[i].getType()).getCanonicalText()).append(' ').append(parameters[i].getName());
        }
        text.append(")");
        text.append(method.hasModifierProperty(com.intellij.psi.PsiModifier.ABSTRACT) ? ";" : " {\n}");
        return com.intellij.psi.JavaPsiFacade.getElementFactory(method.getProject()).createMethodFromText(text.toString(), target);
    }
}
