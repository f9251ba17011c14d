// Stand-in for the IntelliJ Platform's OverrideImplementUtil: methods written to override or implement others.
package com.intellij.codeInsight.generation;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypes;
import com.intellij.psi.util.PsiTypesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class OverrideImplementUtil {
    private OverrideImplementUtil() {
    }

    /** Adds to the class the method overriding the base method, with @Override and a default body. */
    public static List<PsiGenerationInfo<PsiMethod>> overrideOrImplement(PsiClass aClass, PsiMethod method) {
        List<PsiGenerationInfo<PsiMethod>> result = new ArrayList<>();
        PsiGenerationInfo<PsiMethod> info = new PsiGenerationInfo<>(prototype(aClass, method));
        info.insert(aClass, null, false);
        result.add(info);
        return result;
    }

    private static PsiMethod prototype(PsiClass aClass, PsiMethod method) {
        StringBuilder text = new StringBuilder("@Override\n");
        if (method.hasModifierProperty(PsiModifier.PUBLIC) || method.getContainingClass() != null && method.getContainingClass().isInterface()) {
            text.append("public ");
        } else if (method.hasModifierProperty(PsiModifier.PROTECTED)) {
            text.append("protected ");
        }
        PsiType returnType = method.getReturnType();
        text.append(returnType == null ? "void" : returnType.getCanonicalText()).append(' ').append(method.getName()).append('(');
        PsiParameter[] parameters = method.getParameterList().getParameters();
        for (int i = 0; i < parameters.length; i++) {
            if (i > 0) text.append(", ");
            text.append(parameters[i].getType().getCanonicalText()).append(' ').append(parameters[i].getName());
        }
        text.append(") {\n");
        if (returnType != null && !returnType.equals(PsiTypes.voidType())) {
            text.append("return ").append(PsiTypesUtil.getDefaultValueOfType(returnType, false)).append(";\n");
        }
        text.append("}");
        return JavaPsiFacade.getElementFactory(aClass.getProject()).createMethodFromText(text.toString(), aClass);
    }

    public static List<PsiGenerationInfo<PsiMethod>> overrideOrImplementMethodsInRightPlace(Editor editor, PsiClass aClass,
                                                                                          Collection<? extends PsiMethodMember> candidates,
                                                                                          boolean copyJavadoc) {
        List<PsiGenerationInfo<PsiMethod>> result = new ArrayList<>();
        for (PsiMethodMember member : candidates) {
            result.addAll(overrideOrImplement(aClass, member.getElement()));
        }
        return result;
    }
}
