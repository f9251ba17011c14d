// Stand-in for the IntelliJ Platform's MethodSignatureUtil: method signatures and methods found by them.
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;

public final class MethodSignatureUtil {
    private MethodSignatureUtil() {
    }

    public static MethodSignature createMethodSignature(String name, PsiType[] parameterTypes, PsiTypeParameter[] typeParameters,
                                                        PsiSubstitutor substitutor) {
        return new MethodSignature() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public PsiType[] getParameterTypes() {
                return parameterTypes;
            }

            @Override
            public PsiTypeParameter[] getTypeParameters() {
                return typeParameters;
            }

            @Override
            public PsiSubstitutor getSubstitutor() {
                return substitutor;
            }
        };
    }

    public static MethodSignature signatureOf(PsiMethod method, PsiSubstitutor substitutor) {
        PsiParameter[] parameters = method.getParameterList().getParameters();
        PsiType[] types = new PsiType[parameters.length];
        for (int i = 0; i < parameters.length; i++) types[i] = substitutor.substitute(parameters[i].getType());
        return createMethodSignature(method.getName(), types, method.getTypeParameters(), substitutor);
    }

    /**
     * Types match here by the text after the last dot of their raw form, so classes with the same
     * simple name in different packages count as equal. The IntelliJ Platform compares full
     * erasures.
     */
    private static String erased(PsiType type) {
        if (type == null) return "";
        PsiType erased = type instanceof PsiClassType ? ((PsiClassType) type).rawType() : type;
        String text = erased.getCanonicalText();
        return text.substring(text.lastIndexOf('.') + 1);
    }

    public static boolean areSignaturesErasureEqual(MethodSignature a, MethodSignature b) {
        if (!a.getName().equals(b.getName())) return false;
        PsiType[] pa = a.getParameterTypes(), pb = b.getParameterTypes();
        if (pa.length != pb.length) return false;
        for (int i = 0; i < pa.length; i++) {
            if (!erased(pa[i]).equals(erased(pb[i]))) return false;
        }
        return true;
    }

    public static PsiMethod findMethodBySignature(PsiClass aClass, MethodSignature signature, boolean checkBases) {
        if (aClass == null) return null;
        for (PsiMethod method : aClass.findMethodsByName(signature.getName(), checkBases)) {
            if (areSignaturesErasureEqual(signatureOf(method, PsiSubstitutor.EMPTY), signature)) return method;
        }
        return null;
    }

    public static PsiMethod findMethodBySignature(PsiClass aClass, PsiMethod pattern, boolean checkBases) {
        return findMethodBySignature(aClass, signatureOf(pattern, PsiSubstitutor.EMPTY), checkBases);
    }
}
