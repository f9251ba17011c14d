// Stand-in for the IntelliJ Platform's MethodSignatureBackedByPsiMethod: the signature of a given method, which it keeps.
package com.intellij.psi.util;

import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import org.jetbrains.annotations.NotNull;

public class MethodSignatureBackedByPsiMethod implements MethodSignature {
    private final PsiMethod method;
    private final MethodSignature signature;

    protected MethodSignatureBackedByPsiMethod(@NotNull PsiMethod method, @NotNull PsiSubstitutor substitutor) {
        this.method = method;
        this.signature = MethodSignatureUtil.signatureOf(method, substitutor);
    }

    public static @NotNull MethodSignatureBackedByPsiMethod create(@NotNull PsiMethod method, @NotNull PsiSubstitutor substitutor) {
        return new MethodSignatureBackedByPsiMethod(method, substitutor);
    }

    public @NotNull PsiMethod getMethod() {
        return method;
    }

    @Override
    public String getName() {
        return signature.getName();
    }

    @Override
    public PsiType[] getParameterTypes() {
        return signature.getParameterTypes();
    }

    @Override
    public PsiTypeParameter[] getTypeParameters() {
        return signature.getTypeParameters();
    }

    @Override
    public PsiSubstitutor getSubstitutor() {
        return signature.getSubstitutor();
    }
}
