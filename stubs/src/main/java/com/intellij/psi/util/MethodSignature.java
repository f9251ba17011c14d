// Stand-in for the IntelliJ Platform's MethodSignature: a method's name, parameter types and type parameters.
package com.intellij.psi.util;

import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;

public interface MethodSignature {
    String getName();

    PsiType[] getParameterTypes();

    PsiTypeParameter[] getTypeParameters();

    PsiSubstitutor getSubstitutor();
}
