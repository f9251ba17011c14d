// Stand-in for the IntelliJ Platform's PsiMethodUtil: main methods and classes that have one.
package com.intellij.psi.util;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypes;

public final class PsiMethodUtil {
    /** A top-level or static nested class that is not an interface, annotation or anonymous class. */
    public static final Condition<PsiClass> MAIN_CLASS = aClass -> aClass.getQualifiedName() != null && !aClass.isInterface()
            && !aClass.isAnnotationType() && (aClass.getContainingClass() == null || aClass.hasModifierProperty(PsiModifier.STATIC));

    private PsiMethodUtil() {
    }

    /**
     * Only public static void main(String[]) passes here; the platform also accepts the instance
     * and parameterless main methods that newer Java language levels allow.
     */
    public static boolean isMainMethod(PsiMethod method) {
        if (method == null || !"main".equals(method.getName())) return false;
        if (!method.hasModifierProperty(PsiModifier.STATIC) || !method.hasModifierProperty(PsiModifier.PUBLIC)) return false;
        PsiType returnType = method.getReturnType();
        if (returnType == null || !returnType.equals(PsiTypes.voidType())) return false;
        PsiParameter[] parameters = method.getParameterList().getParameters();
        if (parameters.length != 1) return false;
        PsiType type = parameters[0].getType();
        return type instanceof PsiArrayType && ((PsiArrayType) type).getComponentType().equalsToText("java.lang.String");
    }
}
