// Stand-in for the IntelliJ Platform's OverrideImplementUtil: methods written to override or implement others.
package com.intellij.codeInsight.generation;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypes;
import com.intellij.psi.codeStyle.JavaCodeStyleManager;
import com.intellij.psi.util.PsiTypesUtil;
import com.intellij.psi.util.TypeConversionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class OverrideImplementUtil {
    private OverrideImplementUtil() {
    }

    /**
     * Adds to the class the method overriding the base method, with @Override: its types as the class sees them (the
     * base class's type arguments put in, class names imported), in an interface without a body, in a class with a
     * default body; for a base constructor, the class's constructor passing its parameters to super(...).
     */
    public static List<PsiGenerationInfo<PsiMethod>> overrideOrImplement(PsiClass aClass, PsiMethod method) {
        List<PsiGenerationInfo<PsiMethod>> result = new ArrayList<>();
        PsiGenerationInfo<PsiMethod> info = new PsiGenerationInfo<>(prototype(aClass, method));
        info.insert(aClass, null, false);
        JavaCodeStyleManager.getInstance(aClass.getProject()).shortenClassReferences(info.getPsiMember());
        result.add(info);
        return result;
    }

    private static PsiMethod prototype(PsiClass aClass, PsiMethod method) {
        PsiClass base = method.getContainingClass();
        PsiSubstitutor substitutor = base == null ? PsiSubstitutor.EMPTY
                : TypeConversionUtil.getSuperClassSubstitutor(base, aClass, PsiSubstitutor.EMPTY);
        // a base constructor gives the class's own constructor, passing its parameters to super(...)
        StringBuilder text = new StringBuilder(method.isConstructor() ? "" : "@Override\n");
        // in an interface a method is public without saying so
        if (!aClass.isInterface() && (method.hasModifierProperty(PsiModifier.PUBLIC) || base != null && base.isInterface())) {
            text.append("public ");
        } else if (!aClass.isInterface() && method.hasModifierProperty(PsiModifier.PROTECTED)) {
            text.append("protected ");
        }
        PsiTypeParameter[] typeParameters = method.getTypeParameters();
        for (int i = 0; i < typeParameters.length; i++) {
            text.append(i == 0 ? "<" : ", ").append(typeParameters[i].getName());
            PsiClassType[] bounds = typeParameters[i].getExtendsListTypes();
            for (int j = 0; j < bounds.length; j++) {
                text.append(j == 0 ? " extends " : " & ").append(substitutor.substitute(bounds[j]).getCanonicalText());
            }
            if (i == typeParameters.length - 1) text.append("> ");
        }
        PsiType returnType = substitutor.substitute(method.getReturnType());
        if (method.isConstructor()) {
            text.append(aClass.getName()).append('(');
        } else {
            text.append(returnType == null ? "void" : returnType.getCanonicalText()).append(' ').append(method.getName()).append('(');
        }
        PsiParameter[] parameters = method.getParameterList().getParameters();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < parameters.length; i++) {
            if (i > 0) {
                text.append(", ");
                names.append(", ");
            }
            text.append(substitutor.substitute(parameters[i].getType()).getCanonicalText()).append(' ').append(parameters[i].getName());
            names.append(parameters[i].getName());
        }
        // The base method's throws list is not copied here, unlike the IntelliJ Platform.
        if (method.isConstructor()) {
            text.append(") {\nsuper(").append(names).append(");\n}");
        } else if (aClass.isInterface()) {
            text.append(");");
        } else {
            // The body here only returns the default value. The IntelliJ Platform fills it from
            // its code templates, which for an overridden method call the super method.
            text.append(") {\n");
            if (returnType != null && !returnType.equals(PsiTypes.voidType())) {
                text.append("return ").append(PsiTypesUtil.getDefaultValueOfType(returnType, false)).append(";\n");
            }
            text.append("}");
        }
        return JavaPsiFacade.getElementFactory(aClass.getProject()).createMethodFromText(text.toString(), aClass);
    }

    /**
     * The editor and copyJavadoc are ignored here, so each method goes to the end of the class and
     * no Javadoc is copied. The IntelliJ Platform places the methods by the caret and can copy the
     * Javadoc.
     */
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
